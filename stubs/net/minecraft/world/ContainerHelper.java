package net.minecraft.world;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Stand-in for Minecraft's container helper: slot removal and saving slot lists as an "Items" list. */
public final class ContainerHelper {
    /** The key the items are saved under. */
    public static final String TAG_ITEMS = "Items";

    private ContainerHelper() {}

    /** Splits up to {@code amount} items off the stack in the slot. */
    public static ItemStack removeItem(List<ItemStack> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && amount > 0
                ? stacks.get(slot).split(amount) : ItemStack.EMPTY;
    }

    /** Takes the whole stack out of the slot, leaving it empty. */
    public static ItemStack takeItem(List<ItemStack> stacks, int slot) {
        if (slot < 0 || slot >= stacks.size()) return ItemStack.EMPTY;
        ItemStack taken = stacks.get(slot);
        stacks.set(slot, ItemStack.EMPTY);
        return taken;
    }

    /** Saves the non-empty stacks with their slots, always writing the list. */
    public static void saveAllItems(ValueOutput output, List<ItemStack> stacks) {
        saveAllItems(output, stacks, true);
    }

    /** Saves the non-empty stacks with their slots; an all-empty list is written only when {@code alwaysPutTag}. */
    public static void saveAllItems(ValueOutput output, List<ItemStack> stacks, boolean alwaysPutTag) {
        boolean any = false;
        for (ItemStack stack : stacks) any |= !stack.isEmpty();
        if (!any && !alwaysPutTag) return;
        ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list(TAG_ITEMS, ItemStackWithSlot.CODEC);
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (!stack.isEmpty()) list.add(new ItemStackWithSlot(i, stack));
        }
    }

    /** Puts the saved stacks into their slots; slots outside the list are skipped, others keep their stack. */
    public static void loadAllItems(ValueInput input, List<ItemStack> stacks) {
        input.list(TAG_ITEMS, ItemStackWithSlot.CODEC).ifPresent(list -> list.stream().forEach(entry -> {
            if (entry.isValidInContainer(stacks.size())) stacks.set(entry.slot(), entry.stack());
        }));
    }
}
