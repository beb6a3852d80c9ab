package net.minecraft.world.level.storage.loot.parameters;

/** Stand-in for Minecraft's sets of loot parameters. */
public enum LootContextParamSets {
    EMPTY, CHEST
}
