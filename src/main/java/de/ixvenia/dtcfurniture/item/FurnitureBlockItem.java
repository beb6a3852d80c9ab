/*
 * Builds the item tooltip from the block's spec by appending one translated, coloured line for
 * each feature the spec reports: power source or power consumer, storage slots, water tank, seat,
 * and movable parts. The lines always appear in this fixed order. The power-source limits are read
 * from PowerConfig each time the tooltip is built, so their current values are shown.
 */
package de.ixvenia.dtcfurniture.item;

import de.ixvenia.dtcfurniture.api.power.PowerConfig;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/** BlockItem with a power/capability tooltip built from its block spec. */
public class FurnitureBlockItem extends BlockItem {
    /**
     * Set once at construction; every tooltip check reads it.
     */
    private final BlockSpec spec;

    public FurnitureBlockItem(Block block, Item.Properties properties, BlockSpec spec) {
        super(block, properties);
        this.spec = spec;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // The power checks are exclusive, so a spec that is both a source and a module only gets
        // the source line.
        if (spec.isPowerSource()) {
            int maxLinks = PowerConfig.maxLinksPerGenerator();
            int linkRange = PowerConfig.powerableAreaRadius();
            // Example: with a link limit of 4 and a radius of 16, both numbers are passed as
            // arguments to the translation key.
            tooltip.accept(Component.translatable("tooltip.b7_furniture.power_source", maxLinks, linkRange)
                    .withStyle(ChatFormatting.GOLD));
            // Transformers get an extra FE line directly under the source line.
            if ("transformer".equals(spec.kind)) {
                tooltip.accept(Component.translatable("tooltip.b7_furniture.fe").withStyle(ChatFormatting.GRAY));
            }
        } else if (spec.isPowerModule()) {
            tooltip.accept(Component.translatable("tooltip.b7_furniture.requires_power").withStyle(ChatFormatting.GOLD));
        }
        // Generators get no storage line.
        if (spec.slots > 0 && !"generator".equals(spec.kind)) {
            tooltip.accept(Component.translatable("tooltip.b7_furniture.storage", spec.slots).withStyle(ChatFormatting.GRAY));
        }
        // The tank size is shown only when it is positive, and zero hides the line.
        if (spec.tank > 0) {
            tooltip.accept(Component.translatable("tooltip.b7_furniture.water", spec.tank).withStyle(ChatFormatting.AQUA));
        }
        // A negative seatY means no seat; zero counts as a seat and adds the line.
        if (spec.seatY >= 0) {
            tooltip.accept(Component.translatable("tooltip.b7_furniture.seat").withStyle(ChatFormatting.GRAY));
        }
        // Shown whenever the spec has at least one part.
        if (spec.partCount() > 0) {
            tooltip.accept(Component.translatable("tooltip.b7_furniture.movable").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
