package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;

/** Stand-in for Minecraft's input constants: keyboard keys (GLFW key codes) and mouse buttons (0 left, 1 right, 2 middle). */
public final class InputConstants {
    private InputConstants() {}

    /** The key of a key event. */
    public static Key getKey(KeyEvent event) {
        return Type.KEYBOARD.getOrCreate(event.key());
    }

    /** A kind of input. */
    public enum Type {
        KEYBOARD,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** The one key of this kind with that code. */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One key or mouse button. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The name shown for the key: the letter or digit, or the mouse button. */
        public String getName() {
            if (type == Type.MOUSE) {
                return switch (value) {
                    case 0 -> "Left Button";
                    case 1 -> "Right Button";
                    case 2 -> "Middle Button";
                    default -> "Button " + (value + 1);
                };
            }
            return value > 32 && value < 127 ? String.valueOf((char) value).toUpperCase(Locale.ROOT) : "Key " + value;
        }

        @Override
        public String toString() {
            return type.name().toLowerCase(Locale.ROOT) + " " + value;
        }
    }
}
