package net.minecraft.world.item.crafting;

/** Stand-in for Minecraft's recipe types: the cooking kinds the mods look up. */
public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<SmokingRecipe> SMOKING = new RecipeType<>("smoking");
    public static final RecipeType<CampfireCookingRecipe> CAMPFIRE_COOKING = new RecipeType<>("campfire_cooking");

    private final String name;

    private RecipeType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
