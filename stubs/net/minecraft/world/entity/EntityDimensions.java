package net.minecraft.world.entity;

/** Stand-in for Minecraft's entity size: width and height in blocks. */
public record EntityDimensions(float width, float height) {
    /** A size that grows with the entity's scale. */
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height);
    }
}
