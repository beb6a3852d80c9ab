package net.minecraft.core.particles;

/** Stand-in for Minecraft's particle kinds. */
public final class ParticleTypes {
    /** Bits of a block; a {@link BlockParticleOption} names the block. */
    public static final ParticleOptions BLOCK = new ParticleOptions() {};
    public static final ParticleOptions BUBBLE_POP = new ParticleOptions() {};
    public static final ParticleOptions ELECTRIC_SPARK = new ParticleOptions() {};
    public static final ParticleOptions FLAME = new ParticleOptions() {};
    public static final ParticleOptions LARGE_SMOKE = new ParticleOptions() {};
    public static final ParticleOptions SMOKE = new ParticleOptions() {};
    public static final ParticleOptions SPLASH = new ParticleOptions() {};

    private ParticleTypes() {}
}
