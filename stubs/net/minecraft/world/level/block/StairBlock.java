package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's stairs: a half slab (bottom, or top when upside down) with a step on
 * the side it faces. Next to other stairs turned across it, the step bends into an inner or
 * outer corner ({@code shape}, left and right as seen by someone facing the same way).
 */
public class StairBlock extends Block implements SimpleWaterloggedBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    private final BlockState baseState;

    public StairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(properties);
        // The base state is kept but never read here, while Minecraft's stairs pass some behaviour
        // on to their base block.
        this.baseState = baseState;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM)
                .setValue(SHAPE, StairsShape.STRAIGHT).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends StairBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, SHAPE, WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean top = state.getValue(HALF) == Half.TOP;
        double slabLo = top ? 0.5 : 0;
        double stepLo = top ? 0 : 0.5;
        Direction front = state.getValue(FACING);
        Direction left = Rotation.COUNTERCLOCKWISE_90.rotate(front);
        VoxelShape slab = Shapes.box(0, slabLo, 0, 1, slabLo + 0.5, 1);
        VoxelShape step = switch (state.getValue(SHAPE)) {
            case STRAIGHT -> half(front, stepLo);
            case OUTER_LEFT -> quarter(front, left, stepLo);
            case OUTER_RIGHT -> quarter(front, left.getOpposite(), stepLo);
            case INNER_LEFT -> Shapes.or(half(front, stepLo), quarter(front.getOpposite(), left, stepLo));
            case INNER_RIGHT -> Shapes.or(half(front, stepLo), quarter(front.getOpposite(), left.getOpposite(), stepLo));
        };
        return Shapes.or(slab, step);
    }

    /** The half of a layer on one side. */
    private static VoxelShape half(Direction side, double y) {
        return Shapes.box(side == Direction.EAST ? 0.5 : 0, y, side == Direction.SOUTH ? 0.5 : 0,
                side == Direction.WEST ? 0.5 : 1, y + 0.5, side == Direction.NORTH ? 0.5 : 1);
    }

    /** The quarter of a layer in the corner of two sides. */
    private static VoxelShape quarter(Direction a, Direction b, double y) {
        double minX = a == Direction.EAST || b == Direction.EAST ? 0.5 : 0;
        double maxX = a == Direction.WEST || b == Direction.WEST ? 0.5 : 1;
        double minZ = a == Direction.SOUTH || b == Direction.SOUTH ? 0.5 : 0;
        double maxZ = a == Direction.NORTH || b == Direction.NORTH ? 0.5 : 1;
        return Shapes.box(minX, y, minZ, maxX, y + 0.5, maxZ);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        BlockPos pos = context.getClickedPos();
        boolean top = face == Direction.DOWN
                || face != Direction.UP && context.getClickLocation().y - pos.getY() > 0.5;
        BlockState state = defaultBlockState().setValue(FACING, context.getHorizontalDirection())
                .setValue(HALF, top ? Half.TOP : Half.BOTTOM)
                .setValue(WATERLOGGED, context.getLevel().getFluidState(pos).is(Fluids.WATER));
        return state.setValue(SHAPE, shapeAt(state, context.getLevel(), pos));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (state.getValue(WATERLOGGED)) ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        return direction.getAxis().isHorizontal() ? state.setValue(SHAPE, shapeAt(state, level, pos)) : state;
    }

    /**
     * Stairs in front turned across make an outer corner towards the side they face; stairs
     * behind turned across make an inner corner.
     */
    private static StairsShape shapeAt(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        Direction left = Rotation.COUNTERCLOCKWISE_90.rotate(facing);
        BlockState ahead = level.getBlockState(pos.relative(facing));
        // Any turned stairs of the same half bend the shape here, while Minecraft also needs the
        // side block of that corner not to be stairs of the same facing and half.
        if (isStairs(ahead) && ahead.getValue(HALF) == state.getValue(HALF)) {
            Direction turn = ahead.getValue(FACING);
            if (turn == left) return StairsShape.OUTER_LEFT;
            if (turn == left.getOpposite()) return StairsShape.OUTER_RIGHT;
        }
        BlockState behind = level.getBlockState(pos.relative(facing.getOpposite()));
        if (isStairs(behind) && behind.getValue(HALF) == state.getValue(HALF)) {
            Direction turn = behind.getValue(FACING);
            if (turn == left) return StairsShape.INNER_LEFT;
            if (turn == left.getOpposite()) return StairsShape.INNER_RIGHT;
        }
        return StairsShape.STRAIGHT;
    }

    private static boolean isStairs(BlockState state) {
        return state.getBlock() instanceof StairBlock;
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
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /** A mirror turns left corners into right ones. */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) return state;
        BlockState turned = state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
        return turned.setValue(SHAPE, switch (state.getValue(SHAPE)) {
            case OUTER_LEFT -> StairsShape.OUTER_RIGHT;
            case OUTER_RIGHT -> StairsShape.OUTER_LEFT;
            case INNER_LEFT -> StairsShape.INNER_RIGHT;
            case INNER_RIGHT -> StairsShape.INNER_LEFT;
            case STRAIGHT -> StairsShape.STRAIGHT;
        });
    }
}
