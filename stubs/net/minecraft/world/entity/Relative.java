package net.minecraft.world.entity;

/** Stand-in for Minecraft's parts of a teleport that are taken relative to where the entity is. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
