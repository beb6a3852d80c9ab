package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's getter of registry entries by key. */
public interface HolderGetter<T> {
    /** The entry with the key, if there is one. */
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
