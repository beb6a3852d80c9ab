/*
 * Models a wall whose post and four sides are worked out again from its neighbours and the block
 * above, on placement and on each change of a side or top neighbour, and whose outline and
 * collision shapes are built from those properties.
 */
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's wall: an 8-pixel post ({@code up}) and 6-pixel wide sides towards
 * walls, panes, gates and sturdy faces, low (14 pixels) or tall when something sits on them.
 * The post is left out in the middle of a straight run with nothing on top.
 */
public class WallBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final EnumProperty<WallSide> NORTH = BlockStateProperties.NORTH_WALL;
    public static final EnumProperty<WallSide> EAST = BlockStateProperties.EAST_WALL;
    public static final EnumProperty<WallSide> SOUTH = BlockStateProperties.SOUTH_WALL;
    public static final EnumProperty<WallSide> WEST = BlockStateProperties.WEST_WALL;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private static final Map<Direction, EnumProperty<WallSide>> SIDES =
            Map.of(Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);

    public WallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(UP, true).setValue(NORTH, WallSide.NONE).setValue(EAST, WallSide.NONE)
                .setValue(SOUTH, WallSide.NONE).setValue(WEST, WallSide.NONE).setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<? extends WallBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }

    private static VoxelShape shape(BlockState state, double low, double tall, double post) {
        VoxelShape shape = state.getValue(UP) ? Block.box(4, 0, 4, 12, post, 12) : Shapes.empty();
        for (Map.Entry<Direction, EnumProperty<WallSide>> side : SIDES.entrySet()) {
            WallSide height = state.getValue(side.getValue());
            if (height == WallSide.NONE) continue;
            double top = height == WallSide.TALL ? tall : low;
            shape = Shapes.or(shape, switch (side.getKey()) {
                case NORTH -> Block.box(5, 0, 0, 11, top, 8);
                case SOUTH -> Block.box(5, 0, 8, 11, top, 16);
                case WEST -> Block.box(0, 0, 5, 8, top, 11);
                default -> Block.box(8, 0, 5, 16, top, 11);
            });
        }
        return shape;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 14, 16, 16);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? shape(state, 24, 24, 24) : Shapes.empty();
    }

    /**
     * Unlike Minecraft, which tests the walls tag rather than the class and does not join sturdy
     * faces of its exception blocks such as leaves, any sturdy face joins here.
     */
    private static boolean joins(BlockState neighbor, boolean faceSturdy, Direction towardsUs) {
        Block block = neighbor.getBlock();
        if (block instanceof WallBlock || block instanceof IronBarsBlock) return true;
        if (block instanceof FenceGateBlock) return FenceGateBlock.connectsToDirection(neighbor, towardsUs);
        return faceSturdy;
    }

    /** Works out all sides and the post from the neighbours and the block above. */
    private BlockState connect(BlockState state, BlockGetter level, BlockPos pos) {
        BlockPos abovePos = pos.above();
        BlockState above = level.getBlockState(abovePos);
        boolean covered = above.isFaceSturdy(level, abovePos, Direction.DOWN);
        for (Map.Entry<Direction, EnumProperty<WallSide>> side : SIDES.entrySet()) {
            BlockPos neighborPos = pos.relative(side.getKey());
            BlockState neighbor = level.getBlockState(neighborPos);
            Direction towardsUs = side.getKey().getOpposite();
            WallSide height = WallSide.NONE;
            if (joins(neighbor, neighbor.isFaceSturdy(level, neighborPos, towardsUs), towardsUs)) {
                // Minecraft makes a side tall when the shape of the block above covers that side;
                // this stub asks only whether the face above is sturdy or a wall above joins the
                // same side.
                boolean tall = covered || above.getBlock() instanceof WallBlock && above.getValue(side.getValue()) != WallSide.NONE;
                height = tall ? WallSide.TALL : WallSide.LOW;
            }
            state = state.setValue(side.getValue(), height);
        }
        boolean north = state.getValue(NORTH) != WallSide.NONE;
        boolean south = state.getValue(SOUTH) != WallSide.NONE;
        boolean east = state.getValue(EAST) != WallSide.NONE;
        boolean west = state.getValue(WEST) != WallSide.NONE;
        boolean straight = (north && south && !east && !west) || (east && west && !north && !south);
        // Minecraft also raises the post of a straight run under a block that covers the post or
        // is tagged to force one; this stub keeps it only under a wall post.
        boolean postAbove = above.getBlock() instanceof WallBlock && above.getValue(UP);
        return state.setValue(UP, !straight || postAbove);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        return connect(defaultBlockState(), context.getLevel(), pos)
                .setValue(WATERLOGGED, context.getLevel().getFluidState(pos).is(Fluids.WATER));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (state.getValue(WATERLOGGED)) ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        return direction == Direction.DOWN ? state : connect(state, level, pos);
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
        for (Map.Entry<Direction, EnumProperty<WallSide>> side : SIDES.entrySet()) {
            turned = turned.setValue(SIDES.get(rotation.rotate(side.getKey())), state.getValue(side.getValue()));
        }
        return turned;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState flipped = state;
        for (Map.Entry<Direction, EnumProperty<WallSide>> side : SIDES.entrySet()) {
            flipped = flipped.setValue(SIDES.get(mirror.mirror(side.getKey())), state.getValue(side.getValue()));
        }
        return flipped;
    }
}
