package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's key binding: a named action bound to a GLFW key code. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();

    private final String name;
    private int key;
    private boolean down;

    public KeyMapping(String name, int defaultKey) {
        this.name = name;
        this.key = defaultKey;
        ALL.put(name, this);
    }

    /** The mapping with the given name, or null. */
    public static @Nullable KeyMapping get(String name) {
        return ALL.get(name);
    }

    /** Whether the bound key is held. */
    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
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
