package de.calsator.furniture.port263;

import java.nio.FloatBuffer;

import org.lwjgl.sdl.SDLMouse;

/**
 * Reads mouse button state directly from SDL. Buttons are numbered as the game's mouse events
 * number them (0 left, 1 right, 2 middle, then 3, 4, ...).
 */
public final class NativeMouse {
    private NativeMouse() {}

    public static boolean down(int button) {
        // SDL numbers the buttons from 1 with the middle before the right one: 1 left, 2 middle,
        // 3 right, 4 and up the extra buttons.
        int sdl = button == 1 ? 3 : button == 2 ? 2 : button + 1;
        // SDL reports a 32-bit mask with button n at bit n-1. In Java, 1 << 32 wraps to bit 0 and
        // would read as button 1.
        if (sdl <= 0 || sdl > 32) return false;
        return (SDLMouse.SDL_GetMouseState((FloatBuffer) null, (FloatBuffer) null) & (1 << (sdl - 1))) != 0;
    }
}
