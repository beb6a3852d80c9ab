package net.minecraft.client.gui;

import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft's font, reduced to its metrics: 6 units per character with its spacing,
 * narrower for space, i, l and punctuation, one more for bold.
 */
public class Font {
    public final int lineHeight = 9;

    /** How text is drawn in the world. */
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public int width(String text) {
        return width(FormattedCharSequence.forward(text, Style.EMPTY));
    }

    public int width(net.minecraft.network.chat.Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        text.accept((position, style, codePoint) -> {
            width[0] += advance(codePoint) + (style.isBold() ? 1 : 0);
            return true;
        });
        return width[0];
    }

    private static int advance(int codePoint) {
        return switch (codePoint) {
            case ' ', 'I', 't', '[', ']' -> 4;
            case 'l', '`' -> 3;
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            default -> 6;
        };
    }
}
