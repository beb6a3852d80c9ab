package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

/** Stand-in for Minecraft's loot parameters: the level a roll happens in. */
public record LootParams(ServerLevel level, LootContextParamSets paramSet) {
    /** Collects the parameters. */
    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public LootParams create(LootContextParamSets paramSet) {
            return new LootParams(level, paramSet);
        }
    }
}
