package de.ixvenia.dtcfurniture.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A piece that joins its left and right neighbours, such as a desk: the {@code left} and
 * {@code right} properties follow {@link Connections} when it is placed and whenever a neighbour
 * changes, so a row of desks reads as one long top.
 */
public class ConnectingBlock extends FurnitureBlock {

    public ConnectingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // A refused placement stays refused.
        return state == null ? null : Connections.update(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess tickAccess, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Both sides are read again, so a change on either one is seen.
        return Connections.update(super.updateShape(state, level, tickAccess, pos, direction, neighborPos,
                neighborState, random), level, pos);
    }
}
