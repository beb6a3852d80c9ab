/*
 * Holds the server for the started, stopping and stopped events, which each pass it up through the
 * protected constructor and add nothing more.
 */
package de.calsator.neofab.neoforge.event.server;

import de.calsator.neofab.bus.api.Event;

import net.minecraft.server.MinecraftServer;

/** Game-bus events about a server starting or stopping. */
public abstract class ServerLifecycleEvent extends Event {
    private final MinecraftServer server;

    protected ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
