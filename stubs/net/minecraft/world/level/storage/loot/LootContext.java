package net.minecraft.world.level.storage.loot;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's loot context: the parameters and the random source of a roll. */
public record LootContext(LootParams params, RandomSource random) {
    /** Makes a context from parameters. */
    public static class Builder {
        private final LootParams params;

        public Builder(LootParams params) {
            this.params = params;
        }

        public LootContext create(Optional<Identifier> sequence) {
            return new LootContext(params, params.level().getRandom());
        }
    }
}
