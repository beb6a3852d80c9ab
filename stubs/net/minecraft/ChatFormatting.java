package net.minecraft;

/** Stand-in for Minecraft's text colours and formats. */
public enum ChatFormatting {
    DARK_GREEN, DARK_RED, GOLD, GRAY, DARK_GRAY, AQUA, BOLD;

    /** Whether this is a format (bold) rather than a colour. */
    public boolean isFormat() {
        return this == BOLD;
    }
}
