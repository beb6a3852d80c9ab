/*
 * Wraps another block model and forwards part collection and material flags to it unchanged, so a
 * subclass can override one of these and keep the wrapped model's result for the other.
 */
package de.calsator.neofab.neoforge.client.model;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A block model that passes every query to another one; subclasses change what they need. */
public class DelegateBlockStateModel implements BlockStateModel {
    protected final BlockStateModel delegate;

    public DelegateBlockStateModel(BlockStateModel delegate) {
        this.delegate = delegate;
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> out) {
        // Passes the caller's list straight through, so whatever the wrapped model adds ends up in
        // that list; the same random source is handed on as well.
        delegate.collectParts(level, pos, state, random, out);
    }

    @Override
    public int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return delegate.materialFlags(level, pos, state);
    }
}
