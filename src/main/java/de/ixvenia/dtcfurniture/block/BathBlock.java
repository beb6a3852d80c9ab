package de.ixvenia.dtcfurniture.block;

import de.ixvenia.dtcfurniture.blockentity.FixtureBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jspecify.annotations.Nullable;

/**
 * The bathtub: a two-block body. The clicked position becomes the {@code bottom} half, the block in the
 * facing direction the {@code head} half; both halves use the head's {@link FixtureBlockEntity}.
 */
public class BathBlock extends FixtureBlock {

    public BathBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Each half has its own drain box: the head uses {@code drain}, the bottom {@code drainFoot}. */
    @Override
    public double @Nullable [] drainBox(BlockState state) {
        // The head half uses drain, the bottom half drainFoot.
        return state.getValue(FurnitureProps.BATH_PART) == FurnitureProps.BathPart.HEAD ? spec().drain : spec().drainFoot;
    }

    /** The position of the other half of the tub. */
    private static BlockPos other(BlockPos pos, BlockState state) {
        // The bottom finds the head one step along facing; the head finds the bottom one step
        // back.
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        return state.getValue(FurnitureProps.BATH_PART) == FurnitureProps.BathPart.BOTTOM
                ? pos.relative(facing) : pos.relative(facing.getOpposite());
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = super.getStateForPlacement(ctx);
        if (state == null) {
            return null;
        }
        // This is the position one step along facing, where setPlacedBy puts the head half.
        BlockPos foot = ctx.getClickedPos().relative(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
        // Placement is refused unless that spot can be replaced and lies inside the world border.
        if (!ctx.getLevel().getBlockState(foot).canBeReplaced(ctx)
                || !ctx.getLevel().getWorldBorder().isWithinBounds(foot)) {
            return null;
        }
        // The clicked position is always the bottom half.
        return state.setValue(FurnitureProps.BATH_PART, FurnitureProps.BathPart.BOTTOM);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server places the head; clients get it through the block update.
        if (!level.isClientSide()) {
            level.setBlock(other(pos, state), state.setValue(FurnitureProps.BATH_PART, FurnitureProps.BathPart.HEAD), Block.UPDATE_ALL);
        }
    }

    /** Breaking either half removes the other one as well, without drops. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos otherPos = other(pos, state);
        BlockState otherState = level.getBlockState(otherPos);
        // Only a matching opposite half of this block is removed, so an unrelated neighbour at
        // that spot is untouched.
        if (otherState.is(this) && otherState.getValue(FurnitureProps.BATH_PART) != state.getValue(FurnitureProps.BATH_PART)) {
            // The half becomes its own fluid's block, so a waterlogged half leaves water; drops
            // are suppressed.
            level.setBlock(otherPos, otherState.getFluidState().createLegacyBlock(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Always the head's entity, whichever half is asked. */
    @Override
    public FixtureBlockEntity fixture(Level level, BlockPos pos, BlockState state) {
        BlockEntity entity = level.getBlockEntity(state.getValue(FurnitureProps.BATH_PART) == FurnitureProps.BathPart.HEAD ? pos : other(pos, state));
        // If the head has no fixture entity, the plain lookup of the super class is used instead.
        return entity instanceof FixtureBlockEntity fixture ? fixture : super.fixture(level, pos, state);
    }
}
