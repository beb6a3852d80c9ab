package de.calsator.neofab.bus.api;

import java.util.function.Consumer;

/** A bus that hands posted events to the listeners of their type. */
public interface IEventBus {
    /** Adds a listener at NORMAL priority that skips cancelled events. */
    default <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, type, listener);
    }

    /** Adds a listener for events of {@code type} and its subclasses. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);

    /** Hands the event to its listeners in priority order and returns it. */
    <T extends Event> T post(T event);
}
