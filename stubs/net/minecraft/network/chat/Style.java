package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's text style, reduced to bold, a colour and italics (null: as the surrounding text). */
public record Style(boolean bold, @Nullable ChatFormatting color, @Nullable Boolean italic) {
    public static final Style EMPTY = new Style(false, null, null);

    public Style withBold(Boolean value) {
        return new Style(Boolean.TRUE.equals(value), color, italic);
    }

    /** The style with italics switched on or off (null: as the surrounding text). */
    public Style withItalic(@Nullable Boolean value) {
        return new Style(bold, color, value);
    }

    /** The style with the format (bold) or colour added. */
    public Style applyFormat(ChatFormatting format) {
        return format.isFormat() ? new Style(true, color, italic) : new Style(bold, format, italic);
    }

    public boolean isBold() {
        return bold;
    }
}
