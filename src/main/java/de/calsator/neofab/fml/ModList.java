package de.calsator.neofab.fml;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** The mods of this game. The loader creates it before any mod class loads. */
public final class ModList {
    private static ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList(Collection<ModContainer> containers) {
        for (ModContainer container : containers) mods.put(container.getModId(), container);
    }

    /** Creates the list and makes it the one {@link #get()} returns. */
    public static ModList of(Collection<ModContainer> containers) {
        instance = new ModList(containers);
        return instance;
    }

    /** The list, or null before the loader has created it. */
    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
