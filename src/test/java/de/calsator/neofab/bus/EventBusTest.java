/*
 * Registers five listeners at mixed priorities: one only for Stoppable that cancels, one
 * registered with true that still sees cancelled events, and three for Plain. It posts a Stoppable
 * and then a Plain. The expected lists show that higher priorities run first, that a cancel stops
 * all but the listener registered with true, that Plain events skip the Stoppable-only listener,
 * and that equal priorities keep registration order.
 */
package de.calsator.neofab.bus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.ICancellableEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The dispatch rules every listener of the mods relies on. */
class EventBusTest {
    static class Plain extends Event {}

    static class Stoppable extends Plain implements ICancellableEvent {}

    @Test
    void priorityOrderCancellationAndSubtypes() {
        EventBus bus = new EventBus();
        List<String> seen = new ArrayList<>();
        bus.addListener(EventPriority.LOW, false, Plain.class, e -> seen.add("low"));
        bus.addListener(EventPriority.HIGHEST, false, Stoppable.class, e -> {
            seen.add("highest");
            e.setCanceled(true);
        });
        // The two-argument addListener registers at a priority that runs before LOW, as the second
        // list shows.
        bus.addListener(Plain.class, e -> seen.add("normal"));
        bus.addListener(EventPriority.LOWEST, true, Plain.class, e -> seen.add("lowest sees cancelled"));
        bus.addListener(EventPriority.LOW, false, Plain.class, e -> seen.add("low second"));

        Stoppable event = new Stoppable();
        // post hands back the same event instance it was given.
        assertSame(event, bus.post(event));
        assertEquals(List.of("highest", "lowest sees cancelled"), seen);

        seen.clear();
        bus.post(new Plain());
        // Nothing cancels a Plain, so all four Plain listeners run: normal, then both LOW
        // listeners in registration order, then LOWEST.
        assertEquals(List.of("normal", "low", "low second", "lowest sees cancelled"), seen);
    }
}
