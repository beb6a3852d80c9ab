package net.minecraft.world.item;

import java.util.Locale;

/** Stand-in for Minecraft's sixteen dye colours. */
public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY,
    LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** The colour's name in ids, e.g. {@code light_blue}. */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
