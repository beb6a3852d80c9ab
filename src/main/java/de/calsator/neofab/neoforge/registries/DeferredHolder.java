package de.calsator.neofab.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * An entry of a {@link DeferredRegister}: its id is known at once, its value once the registry
 * event has created it.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    void bind(R created) {
        this.value = (T) created;
    }

    /** The registered value; throws before the registry event has created it. */
    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry " + key.identifier() + " is not created yet");
        return value;
    }

    public Identifier getId() {
        return key.identifier();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.identifier() + "}";
    }
}
