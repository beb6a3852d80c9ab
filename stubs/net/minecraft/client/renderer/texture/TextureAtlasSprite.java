package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft's sprite on a texture atlas; only its type is used, since nothing is drawn. */
public final class TextureAtlasSprite {
    private TextureAtlasSprite() {}
}
