package de.ixvenia.dtccore.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for b7_core's hold prompt: a progress ring around the crosshair with the key's label in
 * its centre. Nothing is drawn, so the ring is written as its filled share next to the label.
 */
public final class HoldInteractionPrompt {
    private HoldInteractionPrompt() {}

    /** Draws the ring filled to {@code fraction} (0..1) at the centre, with the label inside. */
    public static void draw(GuiGraphicsExtractor graphics, int centerX, int centerY, double fraction, Component label,
            int size, int thickness) {
        int percent = (int) Math.round(Math.max(0, Math.min(1, fraction)) * 100);
        graphics.centeredText(Minecraft.getInstance().font, Component.literal("(").append(label).append(") ring " + percent + "%"),
                centerX, centerY, 0xFFFFFFFF);
    }
}
