package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft's overlay texture (hurt and white flash): only the value for "no overlay". */
public final class OverlayTexture {
    /** The packed overlay coordinates that leave the geometry unchanged. */
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() {}
}
