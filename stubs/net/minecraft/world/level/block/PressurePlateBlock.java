package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's pressure plate: a thin plate on a sturdy floor, {@code powered} while
 * something stands on it (any entity on wooden plates, living ones on the others). It checks
 * every 20 ticks once pressed.
 */
public class PressurePlateBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    private static final AABB TOUCH = new AABB(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 0.25, 15 / 16.0);

    private final BlockSetType type;

    public PressurePlateBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends PressurePlateBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(POWERED) ? Block.box(1, 0, 1, 15, 0.5, 15) : Block.box(1, 0, 1, 15, 1, 15);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Only a full sturdy top face holds the plate here, while Minecraft also accepts a block
        // that supports its centre, such as a fence post.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return direction == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Something touched the plate: it is pressed now and checked again later. */
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.isClientSide() && !state.getValue(POWERED)) check(level, pos, state);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(POWERED)) check(level, pos, state);
    }

    private void check(Level level, BlockPos pos, BlockState state) {
        Class<? extends Entity> kind = type.pressurePlateSensitivity() == BlockSetType.PressurePlateSensitivity.EVERYTHING
                ? Entity.class : LivingEntity.class;
        boolean pressed = !level.getEntitiesOfClass(kind, TOUCH.move(pos), e -> !e.isSpectator()).isEmpty();
        if (pressed != state.getValue(POWERED)) {
            // Pressing only changes POWERED here: this plate gives off no redstone signal, while
            // Minecraft's plate signals 15 while pressed.
            level.setBlock(pos, state.setValue(POWERED, pressed), Block.UPDATE_ALL);
            level.playSound(null, pos, pressed ? type.pressurePlateClickOn() : type.pressurePlateClickOff(), SoundSource.BLOCKS, 0.3f, pressed ? 0.6f : 0.5f);
            level.gameEvent(null, pressed ? GameEvent.BLOCK_ACTIVATE : GameEvent.BLOCK_DEACTIVATE, pos);
        }
        if (pressed) level.scheduleTick(pos, this, 20);
    }

    @Override
    protected boolean isPathfindable(BlockState state, net.minecraft.world.level.pathfinder.PathComputationType type) {
        return true;
    }
}
