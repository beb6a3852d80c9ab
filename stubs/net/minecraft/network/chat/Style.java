package net.minecraft.network.chat;

/** Stand-in for Minecraft's text style, reduced to bold. */
public record Style(boolean bold) {
    public static final Style EMPTY = new Style(false);

    public Style withBold(Boolean value) {
        return new Style(Boolean.TRUE.equals(value));
    }

    public boolean isBold() {
        return bold;
    }
}
