package net.minecraft.world.item;

/** Stand-in for Minecraft's ways an item is shown; only the one the project uses. */
public enum ItemDisplayContext {
    /** Held in place in the world, as in an item frame. */
    FIXED
}
