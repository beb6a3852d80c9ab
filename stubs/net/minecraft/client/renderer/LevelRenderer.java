package net.minecraft.client.renderer;

/** Stand-in for Minecraft's level renderer: headless, it draws nothing and only has to be there. */
public class LevelRenderer {
}
