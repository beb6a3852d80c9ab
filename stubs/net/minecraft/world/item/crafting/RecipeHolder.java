package net.minecraft.world.item.crafting;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's recipe with its id. */
public record RecipeHolder<T extends Recipe<?>>(Identifier id, T value) {
}
