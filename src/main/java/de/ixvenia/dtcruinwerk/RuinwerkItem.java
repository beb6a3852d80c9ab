/*
 * Turns a catalog entry into an item with extra tooltip lines: the constructor copies the entry's
 * id and whether its comps list is non-empty, and appendHoverText appends those lines after the
 * default tooltip.
 */
package de.ixvenia.dtcruinwerk;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Block-Item eines Ruinwerks: im Tooltip die Beschreibung und, bei Werken mit Fächern,
 * ein Hinweis auf den Vorrat.
 */
public class RuinwerkItem extends BlockItem {

    /**
     * Only used to build translation keys; an id of "x" gives "block.b7_ruins.x.desc" and
     * "block.b7_ruins.x.loot".
     */
    private final String id;
    private final boolean lootable;

    public RuinwerkItem(Block block, Item.Properties properties, Catalog.Entry entry) {
        super(block, properties);
        this.id = entry.id();
        // Read once here, so the loot line follows the entry's comps as they were when the item
        // was built.
        this.lootable = !entry.comps().isEmpty();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // The default tooltip lines come first; the description and loot hint follow in that
        // order.
        super.appendHoverText(stack, context, display, tooltip, flag);
        tooltip.accept(Component.translatable("block.b7_ruins." + id + ".desc").withStyle(ChatFormatting.GRAY));
        if (lootable) {
            // Only entries with compartments get this second, dark-green line.
            tooltip.accept(Component.translatable("block.b7_ruins." + id + ".loot").withStyle(ChatFormatting.DARK_GREEN));
        }
    }
}
