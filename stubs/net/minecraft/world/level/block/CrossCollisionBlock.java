package net.minecraft.world.level.block;

import java.util.Map;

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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's base of fences and panes: a centre post with an arm towards each
 * horizontal neighbour it connects to ({@code north}, {@code east}, {@code south}, {@code west}),
 * and room for water.
 */
public abstract class CrossCollisionBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION =
            Map.of(Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);

    private final double postRadius;
    private final double armRadius;
    private final double outlineHeight;
    private final double collisionHeight;

    /** Sizes in pixels: half widths of post and arms, outline and collision heights. */
    protected CrossCollisionBlock(double postRadius, double armRadius, double outlineHeight, double collisionHeight,
            BlockBehaviour.Properties properties) {
        super(properties);
        this.postRadius = postRadius;
        this.armRadius = armRadius;
        this.outlineHeight = outlineHeight;
        this.collisionHeight = collisionHeight;
        registerDefaultState(stateDefinition.any().setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    /** Whether the block joins the neighbour on the given side; the face is its side towards us. */
    protected abstract boolean joins(BlockState neighbor, boolean faceSturdy, Direction towardsUs);

    @Override
    protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }

    /**
     * In this stub one height serves both the post and the arms, while Minecraft's base takes
     * separate post and arm heights, so its subclasses can shape the two apart.
     */
    private VoxelShape shape(BlockState state, double height) {
        double lo = 8 - postRadius;
        double hi = 8 + postRadius;
        double armLo = 8 - armRadius;
        double armHi = 8 + armRadius;
        VoxelShape shape = Block.box(lo, 0, lo, hi, height, hi);
        if (state.getValue(NORTH)) shape = Shapes.or(shape, Block.box(armLo, 0, 0, armHi, height, lo));
        if (state.getValue(SOUTH)) shape = Shapes.or(shape, Block.box(armLo, 0, hi, armHi, height, 16));
        if (state.getValue(WEST)) shape = Shapes.or(shape, Block.box(0, 0, armLo, lo, height, armHi));
        if (state.getValue(EAST)) shape = Shapes.or(shape, Block.box(hi, 0, armLo, 16, height, armHi));
        return shape;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, outlineHeight);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? shape(state, collisionHeight) : Shapes.empty();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState();
        // Here the base handles placement and neighbour updates for every subclass through joins;
        // in Minecraft the base has no such logic, and fences and panes each place and update
        // themselves by their own connection rules.
        for (Map.Entry<Direction, BooleanProperty> side : PROPERTY_BY_DIRECTION.entrySet()) {
            BlockPos neighborPos = pos.relative(side.getKey());
            BlockState neighbor = level.getBlockState(neighborPos);
            Direction towardsUs = side.getKey().getOpposite();
            state = state.setValue(side.getValue(), joins(neighbor, neighbor.isFaceSturdy(level, neighborPos, towardsUs), towardsUs));
        }
        return state.setValue(WATERLOGGED, level.getFluidState(pos).is(Fluids.WATER));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (state.getValue(WATERLOGGED)) ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        BooleanProperty side = PROPERTY_BY_DIRECTION.get(direction);
        if (side == null) return state;
        Direction towardsUs = direction.getOpposite();
        return state.setValue(side, joins(neighborState, neighborState.isFaceSturdy(level, neighborPos, towardsUs), towardsUs));
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected boolean isPathfindable(BlockState state, net.minecraft.world.level.pathfinder.PathComputationType type) {
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState turned = state;
        for (Map.Entry<Direction, BooleanProperty> side : PROPERTY_BY_DIRECTION.entrySet()) {
            turned = turned.setValue(PROPERTY_BY_DIRECTION.get(rotation.rotate(side.getKey())), state.getValue(side.getValue()));
        }
        return turned;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState flipped = state;
        for (Map.Entry<Direction, BooleanProperty> side : PROPERTY_BY_DIRECTION.entrySet()) {
            flipped = flipped.setValue(PROPERTY_BY_DIRECTION.get(mirror.mirror(side.getKey())), state.getValue(side.getValue()));
        }
        return flipped;
    }
}
