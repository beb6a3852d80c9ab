package de.ixvenia.dtcfurniture.blockentity;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The shared cooking engine behind the appliances that take items.
 *
 * <p>Holds no items itself — it is handed a supplier of the appliance's slot
 * list. And it cooks with the vanilla cooking recipes, so everything any mod
 * adds for SMOKING or CAMPFIRE_COOKING works in the appliances unchanged.
 */
public final class Cooking {

    /** Which recipe family this appliance runs: CAMPFIRE uses campfire
     *  recipes, every other mode smoking recipes. */
    public enum Mode {
        OVEN,
        MICROWAVE,
        CAMPFIRE,
        TOASTER
    }

    private final Supplier<NonNullList<ItemStack>> items;
    /** Progress added to a cooking slot per tick. */
    private final int speed;
    /**
     * Per-slot progress. After loading it may be shorter or longer than the slot list; tick
     * resizes it.
     */
    private int[] progress = new int[0];

    public Cooking(Supplier<NonNullList<ItemStack>> items, int speed) {
        this.items = items;
        this.speed = speed;
    }

    public int progress(int slot) {
        // Slots past the end of the array read as 0.
        return slot < progress.length ? progress[slot] : 0;
    }

    /**
     * Advance every slot. Returns {@code true} when any item finished, so the
     * caller can save and resync.
     */
    public boolean tick(Level level, Mode mode) {
        // Recipes are looked up on the server only; the client never advances progress.
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        boolean any = false;
        NonNullList<ItemStack> slots = items.get();
        // Matches the array to the slot count; copyOf keeps existing values and pads with 0.
        if (progress.length != slots.size()) {
            progress = Arrays.copyOf(progress, slots.size());
        }
        for (int i = 0; i < slots.size(); i++) {
            ItemStack in = slots.get(i);
            if (in.isEmpty()) {
                progress[i] = 0;
                continue;
            }
            Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipe =
                    find(server, mode, in);
            if (recipe.isEmpty()) {
                // Nothing to cook here: start the timer over.
                progress[i] = 0;
                continue;
            }
            AbstractCookingRecipe cooked = recipe.get().value();
            // The recipe's time (at least 20 ticks) for every started group of
            // four items in the stack.
            int needed = Math.max(20, cooked.cookingTime()) * Math.max(1, (in.getCount() + 3) / 4);
            progress[i] += speed;
            if (progress[i] >= needed) {
                ItemStack result = cooked.assemble(new SingleRecipeInput(in));
                // An empty result leaves the input in place, and the timer still restarts.
                if (!result.isEmpty()) {
                    // One result per input item, capped at the result's stack size.
                    result.setCount(Math.min(result.getMaxStackSize(), result.getCount() * in.getCount()));
                    slots.set(i, result);
                }
                progress[i] = 0;
                any = true;
            }
        }
        return any;
    }

    /** Does this item have a recipe in this kind of appliance? */
    public boolean canCook(Level level, Mode mode, ItemStack stack) {
        // Always false on the client, so only the server accepts items.
        return level instanceof ServerLevel server && find(server, mode, stack).isPresent();
    }

    private static Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> find(
            ServerLevel level, Mode mode, ItemStack stack) {
        SingleRecipeInput input = new SingleRecipeInput(stack);
        return switch (mode) {
            // Only CAMPFIRE uses campfire recipes; OVEN, MICROWAVE and TOASTER all use smoking
            // recipes.
            case CAMPFIRE -> level.recipeAccess().getRecipeFor(RecipeType.CAMPFIRE_COOKING, input, level);
            default -> level.recipeAccess().getRecipeFor(RecipeType.SMOKING, input, level);
        };
    }

    public void read(ValueInput input) {
        // With no saved array, progress starts empty; tick pads it to the slot count.
        progress = input.getIntArray("Cook").orElse(new int[0]);
    }

    public void write(ValueOutput output) {
        output.putIntArray("Cook", progress);
    }
}
