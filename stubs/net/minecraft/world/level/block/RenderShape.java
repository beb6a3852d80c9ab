package net.minecraft.world.level.block;

/** Stand-in for Minecraft's block render shapes. */
public enum RenderShape { INVISIBLE, MODEL }
