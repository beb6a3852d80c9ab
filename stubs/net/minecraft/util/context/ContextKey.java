package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's typed key of a value in a context; keys are equal only to themselves. */
public final class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
