package net.minecraft.world.level.redstone;

/**
 * Stand-in for Minecraft's orientation of a neighbour update (which way the update travels).
 * The stand-in level sends neighbour updates without one, so blocks receive null.
 */
public final class Orientation {
    private Orientation() {}
}
