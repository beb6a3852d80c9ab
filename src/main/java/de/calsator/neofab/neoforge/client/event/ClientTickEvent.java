package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;

/** Game-bus events of the client's tick. */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {}

    /** Posted after every client tick. */
    public static class Post extends ClientTickEvent {
    }
}
