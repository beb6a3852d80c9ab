package com.dtc.immersiveloot.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for DTC Immersive Loot's integration registry: keeps the adapters content mods
 * register, one per mod id (a second registration for the same id replaces the first), which tell
 * the loot key the blocks it searches without a block entity.
 */
public final class IntegrationRegistry {
    private static final Map<String, ContentAdapter> ADAPTERS = new LinkedHashMap<>();

    private IntegrationRegistry() {
    }

    /** Registers a content mod's adapter under its mod id. */
    public static synchronized void register(ContentAdapter adapter) {
        ADAPTERS.put(adapter.modId(), adapter);
    }

    /** Whether the block with this id is searched by Immersive Loot's mechanism: its namespace's adapter leaves it so. */
    public static synchronized boolean searchedByLoot(Identifier id) {
        ContentAdapter adapter = ADAPTERS.get(id.getNamespace());
        return adapter != null && !adapter.ownMechanism(id);
    }
}
