package de.calsator.deko.bunker.client;

import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Hold latch for the gate hold input: claims the press while the target and all preconditions
 *  hold and fires once the hold time is reached. The preconditions and the press come from the
 *  caller. */
final class GateHoldLatch<T> {
    private final int requiredTicks;

    private @Nullable T target;
    private int heldTicks;
    /**
     * Outlives a cancel and a completed hold; only a release, a new press or reset clears it.
     */
    private boolean claimed;

    GateHoldLatch(int requiredTicks) {
        if (requiredTicks < 1) {
            throw new IllegalArgumentException("requiredTicks must be positive");
        }
        this.requiredTicks = requiredTicks;
    }

    /** A key or button event: a press on a valid target claims it and returns true; a release,
     *  or a press without a valid target, clears the latch and the claim. Other actions are
     *  ignored. */
    boolean input(int action, boolean canHold, @Nullable T target) {
        if (action == GLFW.GLFW_RELEASE) {
            reset();
            return false;
        }
        if (action == GLFW.GLFW_PRESS) {
            reset();
            if (canHold && target != null) {
                this.target = target;
                this.claimed = true;
                return true;
            }
        }
        return false;
    }

    /** A tick: cancels on a failed precondition or a target change, fires once the hold time
     *  is reached. */
    boolean tick(boolean canContinue, @Nullable T currentTarget) {
        if (this.target == null) {
            return false;
        }
        if (!canContinue || !Objects.equals(this.target, currentTarget)) {
            cancel();
            return false;
        }
        // With 60 required ticks, the hold fires on the 60th tick after the claiming press.
        heldTicks++;
        if (heldTicks >= requiredTicks) {
            // Dropping the target makes later ticks return false, so a hold fires only once.
            cancel();
            return true;
        }
        return false;
    }

    float progress() {
        // Returns to 0 on the tick that fires, so a reading stays below 1.
        return (float) heldTicks / requiredTicks;
    }

    boolean claimed() {
        return claimed;
    }

    void reset() {
        cancel();
        this.claimed = false;
    }

    private void cancel() {
        this.target = null;
        this.heldTicks = 0;
    }
}
