package net.minecraft.network.chat;

/** Stand-in for Minecraft's chat component: text that is either literal or a translation key with arguments. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The name of the key bound to the key mapping of that name when the text is read; without such a mapping, the name's translation. */
    static MutableComponent keybind(String name) {
        MutableComponent component = translatable(name);
        component.keybind = true;
        return component;
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The text as shown, with translations resolved. */
    String getString();
}
