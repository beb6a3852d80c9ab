package net.minecraft.util;

/** Stand-in for Minecraft's math helpers that the project calls. */
public final class Mth {
    /** Half of pi, a quarter turn in radians. */
    public static final float HALF_PI = (float) (Math.PI / 2);

    private Mth() {}

    /** The value kept within min..max. */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** The point {@code delta} of the way from {@code start} to {@code end}. */
    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
