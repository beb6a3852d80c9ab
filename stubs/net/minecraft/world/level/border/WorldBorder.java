package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's world border: a square of the default size around x 0, z 0. */
public class WorldBorder {
    private static final double HALF_SIZE = 2.9999984E7;

    /** Whether the block lies inside the border. */
    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -HALF_SIZE && pos.getX() < HALF_SIZE && pos.getZ() + 1 > -HALF_SIZE && pos.getZ() < HALF_SIZE;
    }
}
