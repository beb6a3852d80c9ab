package net.minecraft.client.input;

/** Stand-in for Minecraft's mouse button with its modifiers (0 left, 1 right, 2 middle). */
public record MouseButtonInfo(int button, int modifiers) {
}
