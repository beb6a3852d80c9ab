package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's text style, reduced to bold and a colour. */
public record Style(boolean bold, @Nullable ChatFormatting color) {
    public static final Style EMPTY = new Style(false, null);

    public Style withBold(Boolean value) {
        return new Style(Boolean.TRUE.equals(value), color);
    }

    /** The style with the format (bold) or colour added. */
    public Style applyFormat(ChatFormatting format) {
        return format.isFormat() ? new Style(true, color) : new Style(bold, format);
    }

    public boolean isBold() {
        return bold;
    }
}
