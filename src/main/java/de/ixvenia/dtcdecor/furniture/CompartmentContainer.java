/*
 * Exposes a slice of the furniture block entity's shared item list as a standalone Container,
 * mapping slot n to index offset + n for size slots. Reads and writes go straight to be.items(),
 * and changing calls other than removeItemNoUpdate forward setChanged to the block entity. Slots
 * outside 0 to size - 1 read as empty and ignore writes. The part index is only stored and
 * returned by part().
 */
package de.ixvenia.dtcdecor.furniture;

import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A bounded view of one compartment's slots in the furniture block entity's items. */
final class CompartmentContainer implements Container {
    private final FurnitureBlockEntity be;
    private final int part;
    /**
     * Index in the block entity's list of this compartment's slot 0; views with overlapping ranges
     * would share slots.
     */
    private final int offset;
    private final int size;

    CompartmentContainer(FurnitureBlockEntity be, int part, int offset, int size) {
        this.be = be;
        this.part = part;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public int getContainerSize() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        for (int slot = 0; slot < size; slot++) if (!getItem(slot).isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < size ? be.items().get(offset + slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= size) return ItemStack.EMPTY;
        ItemStack stack = ContainerHelper.removeItem(be.items(), offset + slot, amount);
        // Only a removal that actually took items marks the block entity changed.
        if (!stack.isEmpty()) setChanged();
        return stack;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Unlike removeItem, this never marks the block entity changed.
        return slot >= 0 && slot < size ? ContainerHelper.takeItem(be.items(), offset + slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= size) return;
        be.items().set(offset + slot, stack);
        // The stack is trimmed after it is stored; since the list holds the same object, the
        // trimmed count is what stays in the slot.
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    @Override
    public void setChanged() {
        be.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // The view stops being usable once the block entity is removed or the player falls outside
        // the helper's 2.5-block reach check.
        return !be.isRemoved() && Container.stillValidBlockEntity(be, player, 2.5f);
    }

    @Override
    public void clearContent() {
        // Only this compartment's range is cleared; other compartments in the same list are left
        // untouched.
        for (int slot = 0; slot < size; slot++) be.items().set(offset + slot, ItemStack.EMPTY);
        setChanged();
    }

    int part() {
        return part;
    }
}
