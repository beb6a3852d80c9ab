/*
 * Joins tables to their horizontal neighbours so that several of them form one tabletop. The four
 * connection flags are read from the neighbours at placement and kept current on neighbour
 * updates. buildShape turns the flags into a full tabletop slab plus only those corner legs whose
 * two adjoining sides are both unconnected. Only other TableBlock instances count as connections;
 * any other neighbour leaves that side open.
 */
package de.ixvenia.dtcfurniture.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A table that connects to neighbouring tables so several tables read as one continuous
 * tabletop; legs are left out at corners next to a connected side.
 */
public class TableBlock extends FurnitureBlock {
    public TableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Maps a direction to its connection flag. Only horizontal directions give a meaningful
     * result, because anything that is not north, south or west, including up and down, falls
     * through to EAST.
     */
    public static BooleanProperty side(Direction direction) {
        return switch (direction) {
            case NORTH -> BlockStateProperties.NORTH;
            case SOUTH -> BlockStateProperties.SOUTH;
            case WEST -> BlockStateProperties.WEST;
            default -> BlockStateProperties.EAST;
        };
    }

    /**
     * At placement there are no earlier flags to build on, so all four horizontal neighbours are
     * read here.
     */
    private BlockState connect(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            state = state.setValue(side(direction), level.getBlockState(pos.relative(direction)).getBlock() instanceof TableBlock);
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return connect(super.getStateForPlacement(context), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess tickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        state = super.updateShape(state, level, tickAccess, pos, direction, neighborPos, neighborState, random);
        // Only the side that reported the change is recomputed, after the inherited update has
        // run. Up and down changes leave every flag as it was.
        if (direction.getAxis().isHorizontal()) state = state.setValue(side(direction), neighborState.getBlock() instanceof TableBlock);
        return state;
    }

    @Override
    protected VoxelShape buildShape(BlockState state) {
        // The tabletop covers the full 16x16 footprint from y 14 to 16. The legs below it are 1.5
        // pixels square, inset 1 pixel from the edges, and 14 tall so they meet the top.
        VoxelShape shape = Block.box(0, 14, 0, 16, 16, 16);
        boolean connectedNorth = state.getValue(BlockStateProperties.NORTH);
        boolean connectedSouth = state.getValue(BlockStateProperties.SOUTH);
        boolean connectedWest = state.getValue(BlockStateProperties.WEST);
        boolean connectedEast = state.getValue(BlockStateProperties.EAST);
        // A corner leg only stands where neither adjacent side is connected.
        if (!connectedNorth && !connectedWest) shape = Shapes.or(shape, Block.box(1.0, 0, 1.0, 2.5, 14, 2.5));
        // For example, a table connected only on the east keeps its north-west and south-west legs
        // and drops both east legs.
        if (!connectedNorth && !connectedEast) shape = Shapes.or(shape, Block.box(13.5, 0, 1.0, 15.0, 14, 2.5));
        if (!connectedSouth && !connectedWest) shape = Shapes.or(shape, Block.box(1.0, 0, 13.5, 2.5, 14, 15.0));
        if (!connectedSouth && !connectedEast) shape = Shapes.or(shape, Block.box(13.5, 0, 13.5, 15.0, 14, 15.0));
        return shape.optimize();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Forwards to the inherited shape lookup unchanged.
        return super.getShape(state, level, pos, context);
    }
}
