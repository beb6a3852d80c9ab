package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's item of a block pair: clicked on a face other than the one towards
 * the standing block's support it places the wall block, otherwise (or when the wall block
 * refuses) the standing block.
 */
public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block standingBlock, Block wallBlock, Direction attachmentDirection, Item.Properties properties) {
        super(standingBlock, properties);
        this.wallBlock = wallBlock;
        this.attachmentDirection = attachmentDirection;
        BY_BLOCK.put(wallBlock, this);
    }

    @Override
    protected @Nullable BlockState getPlacementState(BlockPlaceContext context) {
        if (context.getClickedFace() != attachmentDirection.getOpposite()) {
            BlockState wall = wallBlock.getStateForPlacement(context);
            if (wall != null && canPlace(context, wall)) return wall;
        }
        return super.getPlacementState(context);
    }
}
