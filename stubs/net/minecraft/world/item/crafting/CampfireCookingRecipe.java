package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;

/** Stand-in for Minecraft's campfire recipe. */
public class CampfireCookingRecipe extends AbstractCookingRecipe {
    /**
     * Takes one Item where Minecraft's recipe takes an Ingredient.
     */
    public CampfireCookingRecipe(Item ingredient, ItemStackTemplate result, int cookingTime) {
        super(ingredient, result, cookingTime);
    }

    @Override
    public RecipeType<CampfireCookingRecipe> getType() {
        return RecipeType.CAMPFIRE_COOKING;
    }
}
