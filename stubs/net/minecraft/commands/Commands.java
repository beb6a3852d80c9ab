package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's command dispatcher. The host's console has its own lines (see the
 * README); commands the mods run are kept in the order given, and none changes the world.
 */
public class Commands {
    private final List<String> performed = new ArrayList<>();

    /** Runs a command line (with or without its slash). */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performed.add(command.startsWith("/") ? command.substring(1) : command);
    }

    /** The command lines run so far. */
    public List<String> performed() {
        return List.copyOf(performed);
    }
}
