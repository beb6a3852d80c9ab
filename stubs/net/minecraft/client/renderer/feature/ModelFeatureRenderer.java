package net.minecraft.client.renderer.feature;

/** Stand-in for Minecraft's model feature renderer; only its crumbling-overlay type is used. */
public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {}

    /** How far a block being broken shows cracks. */
    public record CrumblingOverlay(int progress) {}
}
