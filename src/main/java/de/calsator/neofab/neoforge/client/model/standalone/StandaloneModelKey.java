package de.calsator.neofab.neoforge.client.model.standalone;

import java.util.function.Supplier;

/** The key of a model loaded on its own (not through a block state), by which it is looked up once baked. */
public final class StandaloneModelKey<T> {
    private final Supplier<String> name;

    public StandaloneModelKey(Supplier<String> name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "StandaloneModelKey[" + name.get() + "]";
    }
}
