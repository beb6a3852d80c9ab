package net.minecraft.world.level.block;

/** Stand-in for Minecraft's marker of blocks that can hold water. */
public interface SimpleWaterloggedBlock {
}
