package de.calsator.neofab.neoforge.event.entity.player;

import de.calsator.neofab.bus.api.Event;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Posted on the game bus on the client when an item's tooltip is built; its lines may be changed. */
public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, List<Component> toolTip) {
        this.itemStack = itemStack;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /** The tooltip's lines, mutable. */
    public List<Component> getToolTip() {
        return toolTip;
    }
}
