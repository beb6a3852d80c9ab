/*
 * Picks a cabinet_shape for a counter from the counters directly behind and in front of it, both
 * at placement and whenever a neighbour changes. A neighbour counts as a counter when it is a
 * FurnitureBlock with a horizontal facing and a kitchen or stove family. Its facing, compared with
 * this block's rotated facings, selects an inside corner for a counter behind or an outside corner
 * for one in front, and DEFAULT otherwise.
 */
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
 * Kitchen cabinetry that forms inside and outside corners with neighbouring counters, chosen through
 * the {@code cabinet_shape} property.
 */
public class CabinetryBlock extends FurnitureBlock {

    public CabinetryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static boolean isCounter(BlockState state) {
        // hasProperty is checked before the family, so counterFacing can read HORIZONTAL_FACING
        // from any counter without failing.
        return state.getBlock() instanceof FurnitureBlock block
                && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                && switch (block.spec().family) {
                    case "kitchen_cabinetry", "kitchen_drawer", "kitchen_sink", "stove" -> true;
                    default -> false;
                };
    }

    /** The facing of a counter at {@code pos + dir}, or null when there is none. */
    private static Direction counterFacing(BlockGetter level, BlockPos pos, Direction dir) {
        BlockState other = level.getBlockState(pos.relative(dir));
        return isCounter(other) ? other.getValue(BlockStateProperties.HORIZONTAL_FACING) : null;
    }

    /** Pick the shape from the neighbours; the counter behind wins over the one in front. */
    private BlockState shape(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        FurnitureProps.CabinetShape next = FurnitureProps.CabinetShape.DEFAULT;
        Direction behind = counterFacing(level, pos, facing.getOpposite());
        Direction inFront = counterFacing(level, pos, facing);
        // Example: facing NORTH, so clockwise is EAST; a counter behind (south) facing EAST gives
        // INSIDE_CORNER_RIGHT, and one facing WEST gives INSIDE_CORNER_LEFT. Behind is tested
        // first, so it wins when both neighbours would match.
        if (behind == facing.getClockWise()) {
            next = FurnitureProps.CabinetShape.INSIDE_CORNER_RIGHT;
        } else if (behind == facing.getCounterClockWise()) {
            next = FurnitureProps.CabinetShape.INSIDE_CORNER_LEFT;
        } else if (inFront == facing.getClockWise()) {
            next = FurnitureProps.CabinetShape.OUTSIDE_CORNER_LEFT;
        } else if (inFront == facing.getCounterClockWise()) {
            next = FurnitureProps.CabinetShape.OUTSIDE_CORNER_RIGHT;
        }
        return state.setValue(FurnitureProps.CABINET_SHAPE, next);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The shape is computed on the parent's placement state, so the facing it chose decides
        // which neighbours count as behind and in front.
        return shape(super.getStateForPlacement(ctx), ctx.getLevel(), ctx.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Every neighbour update reruns the whole check, even though only the front and back
        // neighbours affect the result; the parent's update runs first so its changes are kept.
        return shape(super.updateShape(state, level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random), level, pos);
    }
}
