package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's generation options of a new world: its seed, structures and bonus chest. */
public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
