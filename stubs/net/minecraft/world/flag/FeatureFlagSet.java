package net.minecraft.world.flag;

/** Stand-in for Minecraft's set of experimental features; only the empty set. */
public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {}

    /** The empty set. */
    public static FeatureFlagSet of() {
        return EMPTY;
    }
}
