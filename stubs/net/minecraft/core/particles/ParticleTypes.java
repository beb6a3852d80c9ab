package net.minecraft.core.particles;

/** Stand-in for Minecraft's particle kinds. */
public final class ParticleTypes {
    public static final ParticleOptions ELECTRIC_SPARK = new ParticleOptions() {};

    private ParticleTypes() {}
}
