package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's in-game GUI: the open screen, if any, at the scaled window size. */
public class Gui {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private final Minecraft minecraft;
    private @Nullable Screen screen;
    /** The HUD drawn over the world. */
    public final Hud hud = new Hud();

    /** The HUD's switch: F1 hides it. */
    public static final class Hud {
        private boolean hidden;

        /** Whether the HUD is hidden. */
        public boolean isHidden() {
            return hidden;
        }

        /** Hides or shows the HUD. */
        public void toggle() {
            hidden = !hidden;
        }
    }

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

    /** The overlay drawn over everything while resources load; the headless client shows none. */
    public @Nullable Overlay overlay() {
        return null;
    }
}
