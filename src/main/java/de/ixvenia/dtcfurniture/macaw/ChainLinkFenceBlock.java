/*
 * Iron-bars-style pane with an extra TOP flag that holds exactly when the block directly above is
 * not a chain-link fence. The flag is first set at placement by reading the block above. After
 * that it is recalculated in updateShape whenever the upward neighbour changes. Both checks use
 * instanceof, so subclasses also count as fence.
 */
package de.ixvenia.dtcfurniture.macaw;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Chain-link fence pane. {@link #TOP} is true while no chain-link fence sits directly above.
 */
public class ChainLinkFenceBlock extends IronBarsBlock {

    /**
     * Registered in createBlockStateDefinition; setValue on a state that lacks this property would
     * fail.
     */
    public static final BooleanProperty TOP = BooleanProperty.create("top");

    /**
     * Per-instance unit codec that always decodes to this block and stores no fields.
     */
    private final MapCodec<ChainLinkFenceBlock> codec = MapCodec.unit(this);

    public ChainLinkFenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // By default the top counts as exposed, matching a fence with nothing above it.
        registerDefaultState(defaultBlockState().setValue(TOP, true));
    }

    @Override
    public MapCodec<? extends IronBarsBlock> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent runs first so the pane's own connection properties are kept, and TOP is added
        // next to them.
        super.createBlockStateDefinition(builder);
        builder.add(TOP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // A null result means placement was refused, so it is passed through unchanged.
        if (state == null) {
            return null;
        }
        BlockState above = context.getLevel().getBlockState(context.getClickedPos().above());
        // Example: placing a fence directly under an existing fence gives TOP=false. Placing one
        // on top of another is handled in updateShape of the lower block.
        boolean exposedTop = !(above.getBlock() instanceof ChainLinkFenceBlock);
        return state.setValue(TOP, exposedTop);
    }

    @Override
    protected BlockState updateShape(
        BlockState state,
        LevelReader level,
        ScheduledTickAccess ticks,
        BlockPos pos,
        Direction direction,
        BlockPos neighborPos,
        BlockState neighborState,
        RandomSource random
    ) {
        BlockState updated = super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
        // Only updates from above affect TOP. The block check skips states the parent has replaced
        // with another block. Example: breaking the fence above sends an UP update with air, so
        // TOP becomes true.
        if (direction == Direction.UP && updated.getBlock() == this) {
            updated = updated.setValue(TOP, !(neighborState.getBlock() instanceof ChainLinkFenceBlock));
        }
        return updated;
    }
}
