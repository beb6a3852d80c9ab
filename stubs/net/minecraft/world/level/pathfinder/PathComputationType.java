package net.minecraft.world.level.pathfinder;

/** Stand-in for Minecraft's kinds of path a mob looks for. */
public enum PathComputationType { LAND, WATER, AIR }
