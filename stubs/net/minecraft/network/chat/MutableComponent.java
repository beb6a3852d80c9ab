package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.locale.Language;

/** Stand-in for Minecraft's component implementation. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();
    /** Whether the key names a key mapping, whose bound key is shown. */
    boolean keybind;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Adds the literal text behind this one. */
    public MutableComponent append(String text) {
        siblings.add(Component.literal(text));
        return this;
    }

    /** Adds the component behind this one. */
    public MutableComponent append(Component component) {
        siblings.add(component);
        return this;
    }

    /** A new component with the same text, style and appended parts. */
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.keybind = keybind;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /**
     * This stub replaces the whole style, unlike Minecraft, where withStyle(Style) merges the
     * given style onto the current one and only setStyle replaces it.
     */
    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) this.style = style.applyFormat(format);
        return this;
    }

    /** Changes the style by the operator. */
    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(style);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String ownText() {
        if (key == null) return text;
        KeyMapping mapping = keybind ? KeyMapping.get(key) : null;
        if (mapping != null) return mapping.getTranslatedKeyMessage().getString();
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // Only %s and %n$s with a single digit from 1 to 9 are read, and a missing argument
            // gives empty text; Minecraft also turns %% into one percent sign and accepts
            // multi-digit indexes.
            if (c == '%' && i + 1 < pattern.length() && pattern.charAt(i + 1) == 's') {
                out.append(next < args.length ? text(args[next++]) : "");
                i++;
            } else if (c == '%' && i + 3 < pattern.length() && pattern.charAt(i + 2) == '$' && pattern.charAt(i + 3) == 's') {
                int index = pattern.charAt(i + 1) - '1';
                out.append(index >= 0 && index < args.length ? text(args[index]) : "");
                i += 3;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String text(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return getString();
    }
}
