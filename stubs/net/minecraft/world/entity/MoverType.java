package net.minecraft.world.entity;

/** Stand-in for Minecraft's cause of an entity's move. */
public enum MoverType {
    /** The entity moves by its own motion. */
    SELF
}
