package net.minecraft.resources;

import net.minecraft.core.Registry;

/** Stand-in for Minecraft's registry key: an id inside a named registry. */
public record ResourceKey<T>(Identifier registryName, Identifier identifier) {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    /**
     * Minecraft interns keys; here each call gives a new, value-equal record.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(ROOT, id);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
