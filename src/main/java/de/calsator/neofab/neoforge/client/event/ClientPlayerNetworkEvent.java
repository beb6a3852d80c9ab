package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;

/** Game-bus events of the client's connection to a world. */
public abstract class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {}

    /** Posted when the client leaves a world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
