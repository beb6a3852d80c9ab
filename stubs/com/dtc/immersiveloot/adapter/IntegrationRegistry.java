package com.dtc.immersiveloot.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for DTC Immersive Loot's integration registry: keeps the adapters content mods
 * register, one per mod id (a second registration for the same id replaces the first).
 */
public final class IntegrationRegistry {
    private static final Map<String, ContentAdapter> ADAPTERS = new LinkedHashMap<>();

    private IntegrationRegistry() {
    }

    /** Registers a content mod's adapter under its mod id. */
    public static synchronized void register(ContentAdapter adapter) {
        ADAPTERS.put(adapter.modId(), adapter);
    }
}
