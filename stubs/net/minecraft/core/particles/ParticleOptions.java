package net.minecraft.core.particles;

/** Stand-in for Minecraft's particle kind; nothing is drawn. */
public interface ParticleOptions {
}
