package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's particle showing bits of a block; nothing is drawn. */
public record BlockParticleOption(ParticleOptions type, BlockState state) implements ParticleOptions {
}
