package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** Stand-in for Minecraft's registries read from the data files when the server (re)loads them. */
public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    /** The loaded data of a server; loot tables are read on first use. */
    public static final class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        /** The loot table with the key, or the empty table when there is none. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.computeIfAbsent(key, k -> LootTable.load(k.identifier()));
        }
    }
}
