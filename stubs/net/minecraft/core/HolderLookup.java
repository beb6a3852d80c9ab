package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's lookup of registry contents, passed along when data is saved and loaded. */
public interface HolderLookup<T> extends HolderGetter<T> {
    /** Access to the registries of a game. */
    interface Provider {
        /** The lookup of the registry with the key; only registries of data have none here. */
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            throw new IllegalStateException("No registry " + key.identifier() + " in this game");
        }

        /** The format that also knows these registries. */
        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
            return RegistryOps.create(ops, this);
        }
    }

    /** The lookup of one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
        /** The entry with the key; throws when there is none. */
        default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
            return get(key).orElseThrow(() -> new IllegalStateException("Missing " + key.identifier()));
        }
    }
}
