package de.ixvenia.dtcdecor.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** The item of a decor catalog block: places its block like any block item. */
public class DecorBlockItem extends BlockItem {

    public DecorBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * The item of a two-block-high decor block (a door): before the lower half goes in, the cell
     * above is cleared to air, or to water where water stands, so the upper half the block adds
     * afterwards finds it free.
     */
    public static class DoubleHigh extends DecorBlockItem {

        public DoubleHigh(Block block, Item.Properties properties) {
            super(block, properties);
        }

        @Override
        public InteractionResult place(BlockPlaceContext context) {
            // Only clear the cell above when the block will really go in; a refused placement
            // leaves the world alone. The block's own placement check already requires the cell
            // above to be replaceable.
            if (!context.canPlace() || getPlacementState(context) == null) {
                return InteractionResult.FAIL;
            }
            Level level = context.getLevel();
            BlockPos above = context.getClickedPos().above();
            level.setBlock(above, level.getFluidState(above).createLegacyBlock(),
                    Block.UPDATE_ALL_IMMEDIATE | Block.UPDATE_KNOWN_SHAPE);
            return super.place(context);
        }
    }
}
