package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's fence: a 4-pixel post with 2-pixel rails to other fences, to gates
 * spanning towards it and to sturdy block faces; one and a half blocks high to walk against.
 */
public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(BlockBehaviour.Properties properties) {
        super(2, 1, 16, 24, properties);
    }

    @Override
    public MapCodec<? extends FenceBlock> codec() {
        return MapCodec.unit(this);
    }

    /** Whether this fence joins the neighbour; {@code direction} is the neighbour's side facing the fence. */
    public boolean connectsTo(BlockState state, boolean neighborIsSolid, Direction direction) {
        if (state.getBlock() instanceof FenceBlock) return true;
        if (state.getBlock() instanceof FenceGateBlock) return FenceGateBlock.connectsToDirection(state, direction);
        return neighborIsSolid;
    }

    @Override
    protected boolean joins(BlockState neighbor, boolean faceSturdy, Direction towardsUs) {
        return connectsTo(neighbor, faceSturdy, towardsUs);
    }
}
