package net.minecraft.world.entity;

/** Stand-in for Minecraft's entity categories. */
public enum MobCategory { MISC }
