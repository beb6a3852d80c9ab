package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's door: two blocks high, a lower and an upper half that always agree
 * in facing, hinge, open and powered. {@code facing} is the way the placing player looked; the
 * closed door is a 3/16 slab on the side nearest that player, and it swings open away from him
 * around the hinge at his left or right.
 */
public class DoorBlock extends Block {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    private static final Map<Direction, VoxelShape> CLOSED = Shapes.rotateHorizontal(Block.box(0, 0, 13, 16, 16, 16));
    private static final Map<Direction, VoxelShape> OPEN_LEFT = Shapes.rotateHorizontal(Block.box(0, 0, 0, 3, 16, 16));
    private static final Map<Direction, VoxelShape> OPEN_RIGHT = Shapes.rotateHorizontal(Block.box(13, 0, 0, 16, 16, 16));

    private final BlockSetType type;

    public DoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
                .setValue(HINGE, DoorHingeSide.LEFT).setValue(POWERED, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    public MapCodec<? extends DoorBlock> codec() {
        return MapCodec.unit(this);
    }

    public BlockSetType type() {
        return type;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, FACING, OPEN, HINGE, POWERED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        if (!state.getValue(OPEN)) return CLOSED.get(facing);
        return (state.getValue(HINGE) == DoorHingeSide.LEFT ? OPEN_LEFT : OPEN_RIGHT).get(facing);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockPos above = pos.above();
        if (above.getY() > level.getMaxY() || !level.getBlockState(above).canBeReplaced(context)) return null;
        Direction facing = context.getHorizontalDirection();
        // A door placed in this stub always starts closed and unpowered; Minecraft sets both open
        // and powered when a redstone signal reaches either of the two spots. Nothing in this
        // class sets POWERED to true or opens the door by redstone.
        return defaultBlockState().setValue(FACING, facing).setValue(HINGE, hingeFor(context, facing))
                .setValue(HALF, DoubleBlockHalf.LOWER).setValue(OPEN, false).setValue(POWERED, false);
    }

    /**
     * Next to a door of the same facing hinged on the near side, the hinge goes to the other side
     * (a double door); otherwise it is on the side of the block the player clicked.
     */
    private DoorHingeSide hingeFor(BlockPlaceContext context, Direction facing) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction left = Rotation.COUNTERCLOCKWISE_90.rotate(facing);
        BlockState leftDoor = level.getBlockState(pos.relative(left));
        if (leftDoor.getBlock() instanceof DoorBlock && leftDoor.getValue(FACING) == facing && leftDoor.getValue(HINGE) == DoorHingeSide.LEFT) {
            return DoorHingeSide.RIGHT;
        }
        BlockState rightDoor = level.getBlockState(pos.relative(left.getOpposite()));
        if (rightDoor.getBlock() instanceof DoorBlock && rightDoor.getValue(FACING) == facing && rightDoor.getValue(HINGE) == DoorHingeSide.RIGHT) {
            return DoorHingeSide.LEFT;
        }
        // Before it falls back to the click point, Minecraft also weighs how many solid blocks
        // stand on each side of the door; this stub looks only at neighbouring doors and then at
        // the click.
        Vec3 click = context.getClickLocation().subtract(Vec3.atBottomCenterOf(pos));
        double towardsLeft = click.x * left.getStepX() + click.z * left.getStepZ();
        return towardsLeft > 0 ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT;
    }

    /** Puts the upper half above the placed lower half. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    /** A creative player breaking the upper half takes the lower half away without drops. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Minecraft also removes the lower half without drops when a survival player breaks the
        // upper half without the right tool for its drops; here only creative players trigger
        // this.
        if (!level.isClientSide() && player.isCreative() && state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.below();
            BlockState lower = level.getBlockState(below);
            if (lower.is(this) && lower.getValue(HALF) == DoubleBlockHalf.LOWER) {
                level.setBlock(below, level.getFluidState(below).createLegacyBlock(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        BlockState under = level.getBlockState(below);
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? under.isFaceSturdy(level, below, Direction.UP) : under.is(this);
    }

    /**
     * A half follows the other half (and becomes air when it is gone); a lower half without
     * support below breaks.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        DoubleBlockHalf half = state.getValue(HALF);
        if (direction.getAxis() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP)) {
            if (neighborState.is(this) && neighborState.getValue(HALF) != half) {
                return neighborState.setValue(HALF, half);
            }
            return Blocks.AIR.defaultBlockState();
        }
        if (half == DoubleBlockHalf.LOWER && direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    /** Opens or closes the door, both halves, when its material lets a hand do that. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        BlockState toggled = state.cycle(OPEN);
        level.setBlock(pos, toggled, Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
        boolean open = toggled.getValue(OPEN);
        level.playSound(player, pos, open ? type.doorOpen() : type.doorClose(), SoundSource.BLOCKS, 1.0f, 0.9f + level.getRandom().nextFloat() * 0.1f);
        level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return (type == PathComputationType.LAND || type == PathComputationType.AIR) && state.getValue(OPEN);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /** A mirror across the door's plane swaps its hinge side; any mirror turns it like a rotation. */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) return state;
        BlockState turned = state.rotate(mirror.getRotation(state.getValue(FACING)));
        return turned.cycle(HINGE);
    }
}
