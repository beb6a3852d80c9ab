package net.minecraft.client.renderer.state.level;

/**
 * Stand-in for Minecraft's render state of the level: one object per frame, filled during
 * extraction and read back when the frame's geometry is submitted. Nothing is drawn, so it carries
 * no data of its own; the loader bridge keeps the mods' data for it.
 */
public class LevelRenderState {
}
