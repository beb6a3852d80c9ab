package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

/** Stand-in for Minecraft's game renderer: only its main render target, which stays empty. */
public class GameRenderer {
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);

    /** The frame buffer the frame is drawn into. */
    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
