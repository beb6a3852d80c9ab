package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's sprite loader: lays out the sprites of one texture atlas with its mipmap levels. */
public class SpriteLoader {
    private final Identifier location;

    private SpriteLoader(Identifier location) {
        this.location = location;
    }

    /** The loader of the atlas at that location. */
    public static SpriteLoader create(Identifier location) {
        return new SpriteLoader(location);
    }

    /** Lays the atlas out with {@code mipLevel} mipmap levels; nothing is drawn, so the result is the atlas and its level. */
    public Preparations stitch(int mipLevel) {
        return new Preparations(location, mipLevel);
    }

    /** A laid-out atlas: its location and the mipmap levels it got. */
    public record Preparations(Identifier location, int mipLevel) {
    }
}
