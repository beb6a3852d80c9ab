package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's receiver of styled characters. */
@FunctionalInterface
public interface FormattedCharSink {
    /** Takes one character; false stops the walk. */
    boolean accept(int position, Style style, int codePoint);
}
