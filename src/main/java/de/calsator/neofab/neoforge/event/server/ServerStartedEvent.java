package de.calsator.neofab.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted once the server's levels are loaded, before its first tick. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
