package de.calsator.neofab.bus.api;

/**
 * An event that listeners may cancel. A cancelled event skips the listeners that were not
 * added with {@code receiveCanceled}.
 */
public interface ICancellableEvent {
    /** Marks the event cancelled, or lifts the mark. */
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    /** Whether a listener has cancelled the event. */
    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
