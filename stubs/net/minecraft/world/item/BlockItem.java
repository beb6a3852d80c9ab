/*
 * Places its block without the sounds, game events and block-entity data that Minecraft's block
 * item also handles when placing.
 */
package net.minecraft.world.item;

import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.level.BlockEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's block item: places its block where it is used. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        BlockItemStateProperties stored = stack.get(DataComponents.BLOCK_STATE);
        if (stored != null) state = stored.apply(state);
        if (!placeBlock(context, state)) return InteractionResult.FAIL;
        BlockState placed = level.getBlockState(pos);
        placed.getBlock().setPlacedBy(level, pos, placed, context.getPlayer(), stack);
        if (!level.isClientSide()) NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, context.getPlayer()));
        stack.consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }

    /** The block's placement state, if it can stand at the position. */
    protected @Nullable BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        return state != null && canPlace(context, state) ? state : null;
    }

    /** Sets the placement state into the world at the clicked position. */
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL_IMMEDIATE);
    }

    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        // Only the survive check runs here, while Minecraft also refuses a state that would
        // overlap an entity standing in the way.
        return state.canSurvive(context.getLevel(), context.getClickedPos());
    }
}
