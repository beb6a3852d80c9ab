package de.calsator.neofab.neoforge.transfer.item;

import net.minecraft.world.item.ItemStack;

/** A kind of item with its components, without a count. */
public final class ItemResource {
    private final ItemStack prototype;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
    }

    /** The resource of the stack's item and components; the count is ignored. */
    public static ItemResource of(ItemStack stack) {
        return new ItemResource(stack.copyWithCount(1));
    }

    /** Whether this stands for no item. */
    public boolean isEmpty() {
        return prototype.isEmpty();
    }

    /** A new stack of this item with the given count. */
    public ItemStack toStack(int count) {
        return prototype.copyWithCount(count);
    }

    /** Whether the stack holds this item with the same components. */
    boolean matches(ItemStack stack) {
        return ItemStack.isSameItemSameComponents(prototype, stack);
    }
}
