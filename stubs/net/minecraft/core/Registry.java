package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's registry: values by id, ids by value. */
public interface Registry<T> extends HolderLookup<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value's id, or null if it is not registered here. */
    Identifier getKey(T value);

    /** The value for the id (following aliases), or null (the default value for a defaulted registry). */
    T getValue(Identifier id);

    Optional<T> getOptional(Identifier id);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    default boolean containsKey(ResourceKey<T> key) {
        return containsKey(key.identifier());
    }

    @Override
    default Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return getOptional(key.identifier()).map(value -> new Holder.Reference<>(this, value));
    }

    /** Adds the value under the id and returns it. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
