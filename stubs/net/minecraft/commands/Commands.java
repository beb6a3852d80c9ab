package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Stand-in for Minecraft's command dispatcher. The host's console has its own lines (see the
 * README); commands the mods run are kept in the order given. Only {@code gamemode <mode>} acts
 * (on every player); the others change nothing.
 */
public class Commands {
    private final List<String> performed = new ArrayList<>();

    /** Runs a command line (with or without its slash). */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        performed.add(line);
        String[] words = line.split(" ");
        if (words[0].equals("gamemode") && words.length > 1) {
            GameType mode = GameType.valueOf(words[1].toUpperCase(Locale.ROOT));
            for (ServerPlayer player : source.server().getPlayers()) player.setGameMode(mode);
        }
    }

    /** The command lines run so far. */
    public List<String> performed() {
        return List.copyOf(performed);
    }
}
