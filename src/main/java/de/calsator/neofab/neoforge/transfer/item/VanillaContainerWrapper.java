package de.calsator.neofab.neoforge.transfer.item;

import de.calsator.neofab.neoforge.transfer.ResourceHandler;
import de.calsator.neofab.neoforge.transfer.transaction.Transaction;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Lets others move items into a Minecraft container. The container's slots are changed at once;
 * if the transaction closes without a commit, they are set back, and a commit marks the container
 * changed.
 */
public final class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    private final Container container;

    private VanillaContainerWrapper(Container container) {
        this.container = container;
    }

    /** A handler for the container's slots. */
    public static ResourceHandler<ItemResource> of(Container container) {
        return new VanillaContainerWrapper(container);
    }

    /**
     * Adds up to {@code amount} of the item: first onto slots holding the same item, then into
     * empty slots, each up to the most the container holds of it in one slot.
     */
    @Override
    public int insert(ItemResource resource, int amount, Transaction transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        int moved = 0;
        for (int pass = 0; pass < 2 && moved < amount; pass++) {
            for (int slot = 0; slot < container.getContainerSize() && moved < amount; slot++) {
                ItemStack present = container.getItem(slot);
                boolean fits = pass == 0 ? !present.isEmpty() && resource.matches(present) : present.isEmpty();
                if (!fits || !container.canPlaceItem(slot, resource.toStack(1))) continue;
                int room = container.getMaxStackSize(resource.toStack(1)) - present.getCount();
                int step = Math.min(room, amount - moved);
                if (step <= 0) continue;
                enlist(transaction);
                container.setItem(slot, resource.toStack(present.getCount() + step));
                moved += step;
            }
        }
        return moved;
    }

    /** Enlists in the transaction, remembering the slots as they are before the first change. */
    private void enlist(Transaction transaction) {
        ItemStack[] saved = new ItemStack[container.getContainerSize()];
        for (int slot = 0; slot < saved.length; slot++) saved[slot] = container.getItem(slot).copy();
        transaction.enlist(this, () -> {
            for (int slot = 0; slot < saved.length; slot++) container.setItem(slot, saved[slot]);
        }, container::setChanged);
    }
}
