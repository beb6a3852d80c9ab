package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's render target (a frame buffer); the headless client draws nothing into it. */
public class RenderTarget {
    public final int width;
    public final int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
