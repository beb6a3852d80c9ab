package net.minecraft.client.resources.model;

import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's model manager: the baked models, here those loaded on their own, by key. */
public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();

    /** The baked model registered under the key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standaloneModels.get(key);
    }
}
