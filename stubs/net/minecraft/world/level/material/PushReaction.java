package net.minecraft.world.level.material;

/** Stand-in for Minecraft's piston push reactions. */
public enum PushReaction { NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY, POPPED, IMMOVEABLE }
