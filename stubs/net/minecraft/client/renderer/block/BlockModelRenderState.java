package net.minecraft.client.renderer.block;

/** Stand-in for Minecraft's per-frame snapshot of a block model to draw; it carries nothing here. */
public class BlockModelRenderState {
}
