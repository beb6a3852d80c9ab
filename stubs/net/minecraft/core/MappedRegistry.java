package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's registry implementation: insertion-ordered, with aliases and an optional default. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Map<Identifier, Identifier> aliases = new HashMap<>();
    private final Identifier defaultId;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    void add(Identifier id, T value) {
        // Entries can be added here at any time, unlike Minecraft's registry, which refuses new
        // ones once it has been frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.identifier());
        byId.put(id, value);
        byValue.put(value, id);
    }

    /** Makes {@code from} resolve to whatever {@code to} names. */
    public void addAlias(Identifier from, Identifier to) {
        if (!from.equals(to)) aliases.put(from, to);
    }

    /** An id that names nothing itself goes where its alias points (one step). */
    private Identifier resolve(Identifier id) {
        return byId.containsKey(id) ? id : aliases.getOrDefault(id, id);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public T getValue(Identifier id) {
        T value = id == null ? null : byId.get(resolve(id));
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(id == null ? null : byId.get(resolve(id)));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(resolve(id));
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
