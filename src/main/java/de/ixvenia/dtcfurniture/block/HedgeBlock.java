/*
 * Hedge block that keeps the fence's connection flags but draws its own outline and collision.
 * connectsTo decides which neighbours set the NORTH, SOUTH, WEST and EAST flags. hedge turns those
 * flags into a centre post plus one low stub for each connected side.
 */
package de.ixvenia.dtcfurniture.block;

import com.mojang.serialization.MapCodec;

import de.ixvenia.dtcfurniture.catalog.BlockSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A fence-like hedge: a thick centre post plus part-height stubs toward each connected
 * neighbour. Always connects to other hedges, otherwise like a regular fence.
 */
public class HedgeBlock extends FenceBlock {
    /**
     * Measured in pixels of a 16-unit block: 12 wide on x and z, inset 2 from each side, and 15
     * tall, one pixel above the stubs.
     */
    private static final VoxelShape POST = Block.box(2, 0, 2, 14, 15, 14);

    private final BlockSpec spec;

    public HedgeBlock(BlockBehaviour.Properties properties, BlockSpec spec) {
        super(properties);
        this.spec = spec;
    }

    public BlockSpec spec() {
        return spec;
    }

    @Override
    public MapCodec<FenceBlock> codec() {
        // A unit codec always decodes to this same instance, so the block has no fields to
        // serialize.
        return MapCodec.unit(this);
    }

    @Override
    public boolean connectsTo(BlockState state, boolean neighborIsSolid, Direction direction) {
        // Another hedge connects on any side regardless of solidity; any other neighbour falls
        // back to the inherited fence rule.
        return state.getBlock() instanceof HedgeBlock || super.connectsTo(state, neighborIsSolid, direction);
    }

    /**
     * Each stub fills the 2-pixel gap between the post and the block edge. For example, NORTH and
     * EAST set give the post plus a z 0..2 strip and an x 14..16 strip, each 14 pixels high.
     */
    private static VoxelShape hedge(BlockState state) {
        VoxelShape shape = POST;
        if (state.getValue(BlockStateProperties.NORTH)) {
            shape = Shapes.or(shape, Block.box(2, 0, 0, 14, 14, 2));
        }
        if (state.getValue(BlockStateProperties.SOUTH)) {
            shape = Shapes.or(shape, Block.box(2, 0, 14, 14, 14, 16));
        }
        if (state.getValue(BlockStateProperties.WEST)) {
            shape = Shapes.or(shape, Block.box(0, 0, 2, 2, 14, 14));
        }
        if (state.getValue(BlockStateProperties.EAST)) {
            shape = Shapes.or(shape, Block.box(14, 0, 2, 16, 14, 14));
        }
        return shape;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hedge(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision reuses the outline boxes, so the hedge blocks movement only up to 15 pixels.
        return hedge(state);
    }
}
