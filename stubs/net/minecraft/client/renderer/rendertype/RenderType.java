package net.minecraft.client.renderer.rendertype;

/** Stand-in for Minecraft's render type: only its name, since nothing is drawn. */
public record RenderType(String name) {
}
