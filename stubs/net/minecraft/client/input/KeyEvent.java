package net.minecraft.client.input;

/** Stand-in for Minecraft's key event: a GLFW key code, its scancode and modifiers. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
}
