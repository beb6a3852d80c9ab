package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's key binding: a named action bound to a GLFW key code or a mouse button, with its held state and unconsumed presses. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();

    private final String name;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int defaultKey) {
        this(name, InputConstants.Type.KEYBOARD, defaultKey, null);
    }

    /** A mapping bound by default to that key or button, shown under the category. */
    public KeyMapping(String name, InputConstants.Type type, int defaultKey, @Nullable Category category) {
        this.name = name;
        this.key = type.getOrCreate(defaultKey);
        ALL.put(name, this);
    }

    /** A group of key mappings in the controls screen. */
    public record Category(Identifier id) {}

    /** Marks the mappings bound to the key held or not. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key == key) mapping.setDown(down);
        }
    }

    /** Counts one press on the mappings bound to the key. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key == key) mapping.clickCount++;
        }
    }

    /** Takes one counted press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The key or button the mapping is bound to. */
    public InputConstants.Key getKey() {
        return key;
    }

    /** The name of the bound key, as shown to the player. */
    public MutableComponent getTranslatedKeyMessage() {
        return Component.literal(key.getName());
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
        this.key = InputConstants.Type.KEYBOARD.getOrCreate(key);
    }

    /** Whether the key event is for the bound key. */
    public boolean matches(KeyEvent event) {
        return key.getType() == InputConstants.Type.KEYBOARD && event.key() == key.getValue();
    }
}
