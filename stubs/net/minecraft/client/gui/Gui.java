package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's in-game GUI: the open screen, if any, at the scaled window size. */
public class Gui {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Opens the screen (laying it out) in place of the current one; null closes it. */
    public void setScreen(@Nullable Screen next) {
        screen = next;
        if (next != null) next.init(minecraft, WIDTH, HEIGHT);
    }

    public @Nullable Screen screen() {
        return screen;
    }
}
