package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's dimensions of a new world, named by the preset they come from. */
public record WorldDimensions(String preset) {
}
