/*
 * Holds the server for events posted around a server tick. Post, fired after every tick, passes
 * the server up unchanged, so listeners reach it through getServer.
 */
package de.calsator.neofab.neoforge.event.tick;

import de.calsator.neofab.bus.api.Event;

import net.minecraft.server.MinecraftServer;

/** Game-bus events around a server tick. */
public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;

    protected ServerTickEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Posted after every server tick. */
    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}
