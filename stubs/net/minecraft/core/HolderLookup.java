package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

/** Stand-in for Minecraft's lookup of registry contents, passed along when data is saved and loaded. */
public interface HolderLookup<T> extends HolderGetter<T> {
    /** Access to the registries of a game. */
    interface Provider {
        /** The format that also knows these registries. */
        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
            return RegistryOps.create(ops, this);
        }
    }
}
