package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

/** Stand-in for Minecraft's key binding: a named action bound to a GLFW key code. */
public class KeyMapping {
    private final String name;
    private int key;

    public KeyMapping(String name, int defaultKey) {
        this.name = name;
        this.key = defaultKey;
    }

    public String getName() {
        return name;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /** Whether the key event is for the bound key. */
    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }
}
