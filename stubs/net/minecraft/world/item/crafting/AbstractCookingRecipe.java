package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's cooking recipe: one item in, a result out after a time. */
public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Item ingredient;
    private final ItemStackTemplate result;
    private final int cookingTime;

    protected AbstractCookingRecipe(Item ingredient, ItemStackTemplate result, int cookingTime) {
        this.ingredient = ingredient;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return input.item().is(ingredient);
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return result.create();
    }

    /** Ticks one item takes to cook. */
    public int cookingTime() {
        return cookingTime;
    }
}
