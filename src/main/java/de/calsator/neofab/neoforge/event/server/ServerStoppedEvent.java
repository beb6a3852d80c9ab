package de.calsator.neofab.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted after the server has stopped. */
public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
