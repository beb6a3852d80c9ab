package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's potion contents. The stand-in's only potion is water, so a potion
 * item needs no contents component: the plain item is the water bottle.
 */
public record PotionContents(Holder<Potion> potion) {
    /** A stack of the item holding the potion. */
    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        return new ItemStack(item);
    }
}
