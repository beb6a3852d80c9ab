package de.calsator.furniture.port263;

import java.nio.FloatBuffer;

import org.lwjgl.sdl.SDLMouse;

/** Reads mouse button state directly from SDL; buttons are numbered from 1. */
public final class NativeMouse {
    private NativeMouse() {}

    public static boolean down(int button) {
        // SDL reports a 32-bit mask with button n at bit n-1. In Java, 1 << 32 wraps to bit 0 and
        // would read as button 1.
        if (button <= 0 || button > 32) return false;
        return (SDLMouse.SDL_GetMouseState((FloatBuffer) null, (FloatBuffer) null) & (1 << (button - 1))) != 0;
    }
}
