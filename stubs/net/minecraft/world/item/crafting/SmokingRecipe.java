package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;

/** Stand-in for Minecraft's smoker recipe. */
public class SmokingRecipe extends AbstractCookingRecipe {
    /**
     * One Item stands for Minecraft's Ingredient.
     */
    public SmokingRecipe(Item ingredient, ItemStackTemplate result, int cookingTime) {
        super(ingredient, result, cookingTime);
    }

    @Override
    public RecipeType<SmokingRecipe> getType() {
        return RecipeType.SMOKING;
    }
}
