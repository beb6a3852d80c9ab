package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;

/** Game-bus events of the client's frames. */
public abstract class RenderFrameEvent extends Event {
    protected RenderFrameEvent() {}

    /** Posted after every rendered frame. */
    public static class Post extends RenderFrameEvent {
    }
}
