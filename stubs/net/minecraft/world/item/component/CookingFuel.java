package net.minecraft.world.item.component;

import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;

/** Stand-in for Minecraft's fuel component: how long an item burns. */
public record CookingFuel(ResolvableInt burnTime) {
}
