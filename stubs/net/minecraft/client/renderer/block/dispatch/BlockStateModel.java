package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's baked model of a block state: it collects the parts drawn at a position. */
public interface BlockStateModel {
    /** Adds the parts this model draws for the state at the position to {@code out}. */
    void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> out);

    /** The material flags of the parts drawn at the position, combined. */
    default int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        collectParts(level, pos, state, RandomSource.create(pos.asLong()), parts);
        int flags = 0;
        for (BlockStateModelPart part : parts) flags |= part.materialFlags();
        return flags;
    }
}
