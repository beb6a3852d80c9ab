package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's menu: the server side of an open screen, a list of slots over
 * containers.
 */
public abstract class AbstractContainerMenu {
    /** The slots, in menu order. */
    public final List<Slot> slots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final @Nullable MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    /** The menu's type; the player's own inventory menu has none. */
    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Moves the stack of a slot to the other part of the menu (shift-click); returns what was moved, or EMPTY. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** Whether the player may keep the menu open. */
    public abstract boolean stillValid(Player player);

    /** The menu closes. */
    public void removed(Player player) {
    }

    /** Takes note of the slots' current contents (a real game sends the changes to the client here). */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) lastSlots.set(i, now.copy());
        }
    }

    /**
     * Moves the stack into the slots {@code start} (inclusive) to {@code end} (exclusive), first
     * onto equal stacks, then into empty slots; true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(backwards ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (pass == 0) {
                    if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there)) continue;
                    int room = slot.getMaxStackSize(there) - there.getCount();
                    if (room <= 0) continue;
                    int move = Math.min(room, stack.getCount());
                    there.grow(move);
                    stack.shrink(move);
                    slot.setChanged();
                    moved = true;
                } else if (there.isEmpty() && slot.mayPlace(stack)) {
                    int move = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                    slot.set(stack.split(move));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Gives the container's stacks back to the player and empties it. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
        }
    }

    /** Whether the block at the access is still the given block and the player is within reach of it. */
    public static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.isWithinBlockInteractionRange(pos, 4.0), true);
    }
}
