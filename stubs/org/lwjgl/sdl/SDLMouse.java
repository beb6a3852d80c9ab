package org.lwjgl.sdl;

import java.nio.FloatBuffer;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for LWJGL's binding of SDL's mouse: the buttons of the headless window, which the
 * host's mouse lines press and release. SDL numbers the buttons from 1: 1 left, 2 middle, 3 right.
 */
public final class SDLMouse {
    private static int buttons;

    private SDLMouse() {}

    /** The buttons held down, button n at bit n-1; the pointer position is not filled in. */
    public static int SDL_GetMouseState(@Nullable FloatBuffer x, @Nullable FloatBuffer y) {
        return buttons;
    }

    /** The host presses ({@code down}) or lets go of the button in the window. */
    public static void setButton(int button, boolean down) {
        buttons = down ? buttons | 1 << (button - 1) : buttons & ~(1 << (button - 1));
    }
}
