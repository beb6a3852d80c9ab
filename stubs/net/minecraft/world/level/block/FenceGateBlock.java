package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's fence gate: it spans its block across its facing and swings open
 * towards the facing; set into a wall line it sits 3/16 lower ({@code in_wall}).
 */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty IN_WALL = BlockStateProperties.IN_WALL;

    private final WoodType type;

    public FenceGateBlock(WoodType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
                .setValue(POWERED, false).setValue(IN_WALL, false));
    }

    @Override
    public MapCodec<? extends FenceGateBlock> codec() {
        return MapCodec.unit(this);
    }

    /** The wood the gate is made of (its sounds). */
    public WoodType type() {
        return type;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, IN_WALL);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double top = state.getValue(IN_WALL) ? 13 : 16;
        return state.getValue(FACING).getAxis() == Direction.Axis.Z
                ? Block.box(0, 0, 6, 16, top, 10) : Block.box(6, 0, 0, 10, top, 16);
    }

    /** Closed, a gate is as high as a fence to jump over (1.5 blocks); open, nothing stops. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(OPEN)) return Shapes.empty();
        return state.getValue(FACING).getAxis() == Direction.Axis.Z
                ? Block.box(0, 0, 6, 16, 24, 10) : Block.box(6, 0, 0, 10, 24, 16);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        BlockState state = defaultBlockState().setValue(FACING, facing);
        // Placement here leaves open and powered false, whereas Minecraft opens and powers a gate
        // placed where a redstone signal reaches it; nothing in this class reacts to redstone.
        return state.setValue(IN_WALL, inWall(state, context.getLevel(), context.getClickedPos()));
    }

    /** Whether a wall stands on either side along the gate's span. */
    private static boolean inWall(BlockState state, BlockGetter level, BlockPos pos) {
        Direction side = Rotation.CLOCKWISE_90.rotate(state.getValue(FACING));
        // This stub counts only WallBlock instances as walls, whereas Minecraft checks the walls
        // block tag, so there any block with that tag lowers the gate.
        return level.getBlockState(pos.relative(side)).getBlock() instanceof WallBlock
                || level.getBlockState(pos.relative(side.getOpposite())).getBlock() instanceof WallBlock;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        Direction side = Rotation.CLOCKWISE_90.rotate(state.getValue(FACING));
        if (direction.getAxis() != side.getAxis()) return state;
        return state.setValue(IN_WALL, inWall(state, level, pos));
    }

    /** Opens away from the player (turning to face the way he looks) or closes. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockState toggled;
        if (state.getValue(OPEN)) {
            toggled = state.setValue(OPEN, false);
        } else {
            Direction looking = player.getDirection();
            toggled = state.getValue(FACING) == looking.getOpposite() ? state.setValue(FACING, looking) : state;
            toggled = toggled.setValue(OPEN, true);
        }
        level.setBlock(pos, toggled, Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
        boolean open = toggled.getValue(OPEN);
        level.playSound(player, pos, open ? type.fenceGateOpen() : type.fenceGateClose(), SoundSource.BLOCKS, 1.0f, 0.9f + level.getRandom().nextFloat() * 0.1f);
        level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return type != PathComputationType.WATER && state.getValue(OPEN);
    }

    /** Whether a fence or wall beside the gate joins it: the gate spans towards that side. */
    public static boolean connectsToDirection(BlockState state, Direction direction) {
        return state.getValue(FACING).getAxis() != direction.getAxis();
    }
}
