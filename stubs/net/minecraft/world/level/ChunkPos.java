package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's chunk position: a 16 by 16 column of blocks. */
public record ChunkPos(int x, int z) {
    /** The chunk holding the block. */
    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The lowest block x of the chunk. */
    public int getMinBlockX() {
        return x << 4;
    }

    /** The lowest block z of the chunk. */
    public int getMinBlockZ() {
        return z << 4;
    }

    /** Whether the block lies in this chunk. */
    public boolean contains(BlockPos pos) {
        return pos.getX() >> 4 == x && pos.getZ() >> 4 == z;
    }
}
