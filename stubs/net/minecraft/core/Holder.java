package net.minecraft.core;

import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

/** Stand-in for Minecraft's holder of a registry entry, which knows the entry's tags. */
public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    /** The holder of a value registered in a built-in registry. */
    record Reference<T>(Registry<T> registry, T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return tag.registry().equals(registry.key()) && TagLoader.contains(tag, registry.getKey(value));
        }
    }
}
