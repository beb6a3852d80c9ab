package de.calsator.neofab.bus.api;

/**
 * Base of every event posted on an {@link IEventBus}. Events that implement
 * {@link ICancellableEvent} can be cancelled; others stay uncancelled.
 */
public abstract class Event {
    boolean canceled;
}
