package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;

/**
 * Stand-in for Minecraft's collector of what a screen draws. Nothing is drawn: the texts are kept,
 * in order, so that the headless client can show them.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** The width of the scaled window. */
    public int guiWidth() {
        return Gui.WIDTH;
    }

    /** The height of the scaled window. */
    public int guiHeight() {
        return Gui.HEIGHT;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        texts.add(FormattedCharSequence.plain(text));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    /** The texts drawn so far. */
    public List<String> texts() {
        return texts;
    }
}
