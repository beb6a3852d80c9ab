package net.minecraft.world.damagesource;

/** Stand-in for Minecraft's set of a level's damage sources. */
public final class DamageSources {
    private final DamageSource fall = new DamageSource("fall");

    /** Landing after a fall. */
    public DamageSource fall() {
        return fall;
    }
}
