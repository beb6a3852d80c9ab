package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's bars and panes: a 2-pixel thin post joining other panes, walls and
 * sturdy block faces.
 */
public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(1, 1, 16, 16, properties);
    }

    @Override
    public MapCodec<? extends IronBarsBlock> codec() {
        return MapCodec.unit(this);
    }

    /** Whether the pane joins the neighbour; {@code faceSturdy} tells whether its face towards the pane is full. */
    public final boolean attachsTo(BlockState state, boolean faceSturdy) {
        return faceSturdy || state.getBlock() instanceof IronBarsBlock || state.getBlock() instanceof WallBlock;
    }

    @Override
    protected boolean joins(BlockState neighbor, boolean faceSturdy, Direction towardsUs) {
        return attachsTo(neighbor, faceSturdy);
    }
}
