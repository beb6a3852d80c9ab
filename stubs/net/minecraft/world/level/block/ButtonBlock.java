package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;


import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's button: pressed by hand it is {@code powered} for a number of ticks,
 * then springs back.
 */
public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    private final BlockSetType type;
    private final int ticksToStayPressed;

    public ButtonBlock(BlockSetType type, int ticksToStayPressed, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        this.ticksToStayPressed = ticksToStayPressed;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false).setValue(FACE, AttachFace.WALL));
    }

    @Override
    protected MapCodec<? extends ButtonBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED, FACE);
    }

    /** A 6 by 4 pixel plate, 2 pixels deep (1 when pressed), on the face it hangs from. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double depth = state.getValue(POWERED) ? 1 : 2;
        Direction facing = state.getValue(FACING);
        return switch (state.getValue(FACE)) {
            case WALL -> Shapes.rotateHorizontal(Block.box(5, 6, 16 - depth, 11, 10, 16)).get(facing);
            case FLOOR -> Shapes.rotateHorizontal(Block.box(5, 0, 6, 11, depth, 10)).get(facing);
            case CEILING -> Shapes.rotateHorizontal(Block.box(5, 16 - depth, 6, 11, 16, 10)).get(facing);
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(POWERED)) return InteractionResult.CONSUME;
        press(state, level, pos, player);
        return InteractionResult.SUCCESS;
    }

    /** Pushes the button in and schedules its release. */
    private void press(BlockState state, Level level, BlockPos pos, @Nullable Player player) {
        // Minecraft also updates the neighbours of the block the button hangs on here, so that
        // block is powered too; this stub only sets the state.
        level.setBlock(pos, state.setValue(POWERED, true), Block.UPDATE_ALL);
        level.scheduleTick(pos, this, ticksToStayPressed);
        level.playSound(player, pos, type.buttonClickOn(), SoundSource.BLOCKS, 1.0f, 1.0f);
        level.gameEvent(player, GameEvent.BLOCK_ACTIVATE, pos);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Minecraft re-checks arrow-sensitive buttons here and keeps them pressed while an arrow
        // is inside; this stub always releases.
        if (!state.getValue(POWERED)) return;
        level.setBlock(pos, state.setValue(POWERED, false), Block.UPDATE_ALL);
        level.playSound(null, pos, type.buttonClickOff(), SoundSource.BLOCKS, 1.0f, 1.0f);
        level.gameEvent(null, GameEvent.BLOCK_DEACTIVATE, pos);
    }

    @Override
    protected boolean isPathfindable(BlockState state, net.minecraft.world.level.pathfinder.PathComputationType type) {
        return true;
    }
}
