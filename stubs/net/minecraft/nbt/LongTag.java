package net.minecraft.nbt;

/** Stand-in for Minecraft's long tag; here a {@link NumericTag} with suffix L. */
public final class LongTag {
    private LongTag() {}

    public static NumericTag valueOf(long value) {
        return new NumericTag(value, 'L');
    }
}
