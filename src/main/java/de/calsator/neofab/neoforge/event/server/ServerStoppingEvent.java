package de.calsator.neofab.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted when the server begins to stop, before its levels are saved. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
