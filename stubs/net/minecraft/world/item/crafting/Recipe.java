package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's recipe. */
public interface Recipe<I extends RecipeInput> {
    /** Whether the input makes this recipe. */
    boolean matches(I input, Level level);

    /** The result for the input, a fresh stack. */
    ItemStack assemble(I input);

    RecipeType<? extends Recipe<I>> getType();
}
