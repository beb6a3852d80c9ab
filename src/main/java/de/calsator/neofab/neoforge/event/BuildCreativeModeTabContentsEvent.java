package de.calsator.neofab.neoforge.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;

/**
 * Posted on every mod bus whenever a creative tab's contents are built; the items listeners
 * accept are shown after the tab's own.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> accepted;

    /** An event for the tab whose accepted items go into the given list. */
    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, List<ItemStack> accepted) {
        this.tabKey = tabKey;
        this.accepted = accepted;
    }

    /** The key of the tab being built. */
    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** Adds the item to the tab. */
    public void accept(ItemLike item) {
        accepted.add(new ItemStack(item));
    }
}
