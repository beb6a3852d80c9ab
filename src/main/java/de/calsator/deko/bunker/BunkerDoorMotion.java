/*
 * Each constant holds the tick boundaries of a door animation's phases. move and unlock turn a
 * tick into a 0..1 position through the easing helpers, and totalTicks adds the settle time.
 * Non-rolling constants give the open collision tick directly and set the close collision tick to
 * 0. Rolling constants compute both by scanning the roll curve against a lift threshold.
 */
package de.calsator.deko.bunker;

/**
 * Timing of a bunker door animation in ticks: unlock, move, and on closing the
 * move back and lock, plus the ticks at which the collision switches.
 */
public enum BunkerDoorMotion {
    /**
     * Arguments: unlockStart, unlockEnd, moveStart, moveEnd, closeMoveEnd, lockStart, lockEnd,
     * open collision tick.
     */
    SWING_DOUBLE(0, 30, 38, 98, 56, 58, 86, 74),
    SWING_SINGLE(0, 26, 32, 84, 48, 50, 74, 62),
    SLIDE_DOUBLE(4, 14, 16, 66, 46, 48, 58, 46),
    SLIDE_SINGLE(4, 14, 16, 62, 44, 46, 56, 44),
    HATCH_HINGE(0, 24, 28, 64, 30, 32, 54, 52),
    HATCH_SLIDE(4, 10, 12, 48, 34, 36, 42, 38),
    BILCO(0, 14, 16, 58, 34, 36, 48, 46),
    GATE_SLIDE(2, 10, 12, 72, 60, 62, 70, 56),
    /**
     * Rolling constants replace the last argument with the roll block count and the motor value
     * passed to the lift formula.
     */
    ROLL_UP(0, 6, 6, 36, 28, 29, 35, 2, 1.85f),
    ROLL_UP_3(0, 6, 6, 51, 40, 41, 47, 3, 1.85f),
    ROLL_UP_4(0, 6, 6, 66, 52, 53, 59, 4, 1.85f),
    ROLL_UP_5(0, 6, 6, 81, 64, 65, 71, 5, 1.85f);

    /** Ticks added after the motion for the settling bounce. */
    public static final int SETTLE_TICKS = 8;

    private final int unlockStart, unlockEnd;
    private final int moveStart, moveEnd;
    private final int closeMoveEnd;
    private final int lockStart, lockEnd;
    private final int openCollisionTick;
    private final int closeCollisionTick;
    private final boolean rolling;
    private final int openingBlocks;

    public static final float ROLL_BAR_LIFT = 0.5f;

    BunkerDoorMotion(int unlockStart, int unlockEnd, int moveStart, int moveEnd, int closeMoveEnd, int lockStart, int lockEnd, int openCollision) {
        this.unlockStart = unlockStart;
        this.unlockEnd = unlockEnd;
        this.moveStart = moveStart;
        this.moveEnd = moveEnd;
        this.closeMoveEnd = closeMoveEnd;
        this.lockStart = lockStart;
        this.lockEnd = lockEnd;
        this.openCollisionTick = openCollision;
        // A close collision tick of 0 makes BunkerDoorBlockEntity.toggle switch the collision
        // closed at once.
        this.closeCollisionTick = 0;
        this.rolling = false;
        this.openingBlocks = 0;
    }

    /** Rolling motion; the collision ticks are derived from the roll curve. */
    BunkerDoorMotion(int unlockStart, int unlockEnd, int moveStart, int moveEnd, int closeMoveEnd, int lockStart, int lockEnd,
                     int rollBlocks, float motorG) {
        this.unlockStart = unlockStart;
        this.unlockEnd = unlockEnd;
        this.moveStart = moveStart;
        this.moveEnd = moveEnd;
        this.closeMoveEnd = closeMoveEnd;
        this.lockStart = lockStart;
        this.lockEnd = lockEnd;
        this.rolling = true;
        this.openingBlocks = rollBlocks;
        // first tick the curtain is above the lift threshold while opening, below it while closing
        float lift = Math.min(1f, motorG * 16f / (rollBlocks * 16f + ROLL_BAR_LIFT));
        int openTick = moveEnd;
        // If the curve never reaches lift, the open collision falls back to moveEnd.
        for (int tick = moveStart; tick <= moveEnd; tick++) {
            if (rollMove(tick, true) >= lift) {
                openTick = tick;
                break;
            }
        }
        int closeTick = 0;
        for (int tick = 0; tick <= closeMoveEnd; tick++) {
            if (rollMove(tick, false) < lift) {
                closeTick = tick;
                break;
            }
        }
        this.openCollisionTick = openTick;
        // max(1, ...) keeps the close switch off tick 0, so serverTick handles it instead of
        // toggle.
        this.closeCollisionTick = Math.max(1, closeTick);
    }

    /** Total length of the opening or closing motion including settling. */
    public int totalTicks(boolean opening) {
        // SWING_DOUBLE lasts 98 + 8 = 106 ticks opening and 86 + 8 = 94 ticks closing.
        return (opening ? moveEnd : lockEnd) + SETTLE_TICKS;
    }

    public int unlockEnd() {
        return unlockEnd;
    }

    public int moveStart() {
        return moveStart;
    }

    public int moveEnd() {
        return moveEnd;
    }

    public int closeMoveEnd() {
        return closeMoveEnd;
    }

    public int lockEnd() {
        return lockEnd;
    }

    public int openCollisionTick() {
        return openCollisionTick;
    }

    public boolean isRoll() {
        return rolling;
    }

    public int openingBlocks() {
        return openingBlocks;
    }

    public int closeCollisionTick() {
        return closeCollisionTick;
    }

    /** Door position at the given tick: 0 = closed, 1 = open. */
    public float move(float tick, boolean opening) {
        if (rolling) {
            return rollMove(tick, opening);
        }
        if (opening) {
            // Smootherstep across moveStart..moveEnd, then a small dip below 1 during settling.
            float g = heavyStart(fraction(tick, moveStart, moveEnd));
            if (tick > moveEnd) {
                g -= settle(tick - moveEnd, 0.018f);
            }
            return g;
        }
        // Closing moves from tick 0 and speeds up (power 1.9), then bounces back slightly; the
        // result is clamped at 0.
        float closeG = 1F - accelerate(fraction(tick, 0, closeMoveEnd));
        if (tick > closeMoveEnd) {
            closeG += settle(tick - closeMoveEnd, 0.022f);
        }
        return Math.max(0F, closeG);
    }

    /** Bolt position at the given tick: 0 = locked, 1 = unlocked. */
    public float unlock(float tick, boolean opening) {
        if (opening) {
            return ease(fraction(tick, unlockStart, unlockEnd));
        }
        return 1F - ease(fraction(tick, lockStart, lockEnd));
    }

    /** Progress of tick through the phase, clamped to 0..1. */
    static float fraction(float tick, int phaseStart, int phaseEnd) {
        // For example tick 20 in 10..30 gives 0.5. When start equals end (ROLL_UP moves 6..6)
        // every tick hits one of the two early returns, so no division by zero occurs.
        if (tick <= phaseStart) return 0F;
        if (tick >= phaseEnd) return 1F;
        return (tick - phaseStart) / (float) (phaseEnd - phaseStart);
    }

    /** Smoothstep. */
    static float ease(float phase) {
        // 0.5 maps to 0.5 and 0.25 to 0.15625.
        return phase * phase * (3F - 2F * phase);
    }

    /** Smootherstep. */
    static float heavyStart(float phase) {
        // Starts and ends with zero speed and zero acceleration, so the start feels heavier than
        // smoothstep.
        return phase * phase * phase * (phase * (phase * 6F - 15F) + 10F);
    }

    static float accelerate(float phase) {
        // 0.5 maps to about 0.268, so the door starts slowly and closes fast.
        return (float) Math.pow(phase, 1.9);
    }

    private float rollMove(float tick, boolean opening) {
        if (opening) {
            // Opening roll has no settle bounce.
            return motor(fraction(tick, moveStart, moveEnd), 0.2f, 0.14f);
        }
        float closeG = 1F - motor(fraction(tick, 0, closeMoveEnd), 0.16f, 0.05f);
        if (tick > closeMoveEnd) {
            closeG += settle(tick - closeMoveEnd, 0.012f);
        }
        return Math.max(0f, closeG);
    }

    /** Position under a trapezoidal speed profile with the given ramp-up and ramp-down fractions. */
    static float motor(float phase, float rampUp, float rampDown) {
        // Top speed makes the trapezoid's area 1; with ramps 0.2 and 0.14, top = 1 / (1 - 0.17),
        // about 1.205.
        float top = 1F / (1F - (rampUp + rampDown) / 2F);
        if (phase <= 0F) return 0F;
        if (phase >= 1F) return 1F;
        if (phase < rampUp) {
            // Quadratic ramp; at phase = rampUp it gives top * rampUp / 2, which is where the
            // linear part starts.
            return top * phase * phase / (2F * rampUp);
        }
        if (phase <= 1F - rampDown) {
            return top * (rampUp / 2F + (phase - rampUp));
        }
        float remaining = 1F - phase;
        // Mirror of the ramp-up measured back from the end, so the position reaches exactly 1.
        return 1F - top * remaining * remaining / (2F * rampDown);
    }

    /** Damped bounce after the motion ends. */
    static float settle(float ticksAfter, float amplitude) {
        // After SETTLE_TICKS the bounce is 0; at 0 ticks sin is 0, so it starts from no offset,
        // and abs keeps it on one side while exp(-0.55 t) damps it.
        if (ticksAfter >= SETTLE_TICKS) return 0f;
        return (float) (amplitude * Math.exp(-ticksAfter * 0.55) * Math.abs(Math.sin(ticksAfter * 1.25)));
    }
}
