package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's read access to a level. */
public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    boolean isLoaded(BlockPos pos);

    /** Whether the chunk holding the block is there. */
    default boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }
}
