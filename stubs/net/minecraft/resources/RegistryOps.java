package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

/** Stand-in for Minecraft's data format that also knows the game's registries; converts like the format it wraps. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate);
    }

    @Override
    public T fromPlain(Object plain) {
        return delegate.fromPlain(plain);
    }

    @Override
    public Object toPlain(T value) {
        return delegate.toPlain(value);
    }
}
