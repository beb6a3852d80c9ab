package net.minecraft.network.chat;

/** Stand-in for Minecraft's chat component: text that is either literal or a translation key with arguments. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The name of the key bound to the key mapping of that name; here the mapping's translated name. */
    static MutableComponent keybind(String name) {
        return translatable(name);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The text as shown, with translations resolved. */
    String getString();
}
