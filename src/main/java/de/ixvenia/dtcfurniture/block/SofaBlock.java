package de.ixvenia.dtcfurniture.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * A seat that takes its sofa shape from its neighbours: a corner piece when the sofa behind
 * it faces sideways, otherwise a left, right or middle piece depending on which sides connect.
 */
public class SofaBlock extends SeatBlock {
    public SofaBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    private static boolean isSofa(BlockState state) {
        return state.getBlock() instanceof SofaBlock;
    }

    /** A side connects to a sofa facing the same way or toward that side, or to a block
     *  with a sturdy face toward this one. */
    private static boolean connectable(BlockGetter level, BlockPos pos, Direction facing, Direction side) {
        BlockPos neighborPos = pos.relative(side);
        BlockState neighbor = level.getBlockState(neighborPos);
        if (!isSofa(neighbor)) {
            // A non-sofa neighbour only counts if its face toward this block is sturdy.
            return neighbor.isFaceSturdy(level, neighborPos, side.getOpposite());
        }
        Direction neighborFacing = neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // A sofa facing the opposite way never connects, and neither does one facing away from
        // this side.
        return neighborFacing == facing || neighborFacing == side;
    }

    /** A sofa behind this one that faces a quarter turn away makes this a corner;
     *  otherwise the connected sides decide. */
    private BlockState shape(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // The block directly behind the seat decides whether this is a corner.
        BlockState back = level.getBlockState(pos.relative(facing.getOpposite()));
        // Null when the block behind is not a sofa, so neither corner branch can match.
        Direction backFacing = isSofa(back) ? back.getValue(BlockStateProperties.HORIZONTAL_FACING) : null;
        FurnitureProps.SofaShape connection;
        // Corner checks come first, so a corner wins even when both sides would also connect.
        if (backFacing != null && backFacing == facing.getClockWise()) {
            connection = FurnitureProps.SofaShape.CORNER_RIGHT;
        } else if (backFacing != null && backFacing == facing.getCounterClockWise()) {
            connection = FurnitureProps.SofaShape.CORNER_LEFT;
        } else {
            boolean left = connectable(level, pos, facing, facing.getCounterClockWise());
            boolean right = connectable(level, pos, facing, facing.getClockWise());
            // A connection only on the left makes this the right end piece, and only on the right
            // makes it the left end piece.
            connection = left && right ? FurnitureProps.SofaShape.MIDDLE
                    : left ? FurnitureProps.SofaShape.RIGHT
                    : right ? FurnitureProps.SofaShape.LEFT
                    : FurnitureProps.SofaShape.DEFAULT;
        }
        return state.setValue(FurnitureProps.SOFA_SHAPE, connection);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return shape(super.getStateForPlacement(context), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess tickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Recomputed on every neighbour update, vertical ones included, because shape reads the
        // neighbours directly instead of using neighborState.
        return shape(super.updateShape(state, level, tickAccess, pos, direction, neighborPos, neighborState, random), level, pos);
    }
}
