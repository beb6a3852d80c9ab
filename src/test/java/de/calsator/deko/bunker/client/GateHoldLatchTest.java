/*
 * Drives GateHoldLatch directly with input() for key actions and tick() for each held tick, then
 * checks when it fires, its progress fraction and its claim. A latch of length n fires on the nth
 * held tick, and only once. Changing the target, losing the precondition or pressing without a
 * target resets it.
 */
package de.calsator.deko.bunker.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The hold latch behind the gate hold and the lock window: when a held press fires, and what cancels it. */
class GateHoldLatchTest {
    /**
     * Action codes passed to input() for a key press, release and repeat.
     */
    private static final int PRESS = 1, RELEASE = 0, REPEAT = 2;

    @Test
    void firesOnceOnTheLastTickOfTheHold() {
        GateHoldLatch<String> latch = new GateHoldLatch<>(3);
        assertTrue(latch.input(PRESS, true, "gate"));
        assertFalse(latch.tick(true, "gate"));
        assertFalse(latch.tick(true, "gate"));
        // After two of the three ticks, the progress is 2/3.
        assertEquals(2 / 3f, latch.progress());
        assertTrue(latch.tick(true, "gate"));
        assertFalse(latch.tick(true, "gate"), "a hold fires once");
        assertTrue(latch.claimed(), "the claim outlives the firing until the release");
        latch.input(RELEASE, true, null);
        // Releasing the key ends the claim.
        assertFalse(latch.claimed());
    }

    @Test
    void aTargetChangeALostPreconditionOrAPressWithoutTargetStartsOver() {
        GateHoldLatch<String> latch = new GateHoldLatch<>(2);
        latch.input(PRESS, true, "gate");
        latch.tick(true, "gate");
        // A tick with a different target cancels the hold, not just pauses it.
        assertFalse(latch.tick(true, "other gate"));
        assertEquals(0, latch.progress());
        assertFalse(latch.tick(true, "gate"), "the target is dropped, not re-taken");
        latch.input(PRESS, true, "gate");
        // A tick whose precondition is false cancels the hold.
        assertFalse(latch.tick(false, "gate"));
        assertFalse(latch.input(PRESS, false, "gate"));
        // A press without a target is refused and claims nothing.
        assertFalse(latch.input(PRESS, true, null));
        assertFalse(latch.claimed());
        latch.input(PRESS, true, "gate");
        assertFalse(latch.input(REPEAT, true, null), "a repeat keeps the hold");
        latch.tick(true, "gate");
        // With a length of 2, the second tick after the last press fires.
        assertTrue(latch.tick(true, "gate"));
    }
}
