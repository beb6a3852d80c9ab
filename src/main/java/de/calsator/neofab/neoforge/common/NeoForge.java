package de.calsator.neofab.neoforge.common;

import de.calsator.neofab.bus.EventBus;
import de.calsator.neofab.bus.api.IEventBus;

/** Holder of the game bus. */
public final class NeoForge {
    /** The game bus: world, player, tick and client input events. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {}
}
