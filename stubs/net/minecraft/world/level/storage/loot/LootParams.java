package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's loot parameters: the level a roll happens in, its parameters and luck. */
public final class LootParams {
    private final ServerLevel level;
    private final LootContextParamSets paramSet;
    private final Map<LootContextParam<?>, Object> parameters;
    private final float luck;

    private LootParams(ServerLevel level, LootContextParamSets paramSet, Map<LootContextParam<?>, Object> parameters, float luck) {
        this.level = level;
        this.paramSet = paramSet;
        this.parameters = Map.copyOf(parameters);
        this.luck = luck;
    }

    public ServerLevel level() {
        return level;
    }

    public LootContextParamSets paramSet() {
        return paramSet;
    }

    public float getLuck() {
        return luck;
    }

    /** The parameter's value, or null when the roll was made without it. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getParameter(LootContextParam<T> key) {
        return (T) parameters.get(key);
    }

    /** Collects the parameters. */
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> parameters = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> key, T value) {
            parameters.put(key, value);
            return this;
        }

        public Builder withLuck(float luck) {
            this.luck = luck;
            return this;
        }

        /**
         * Checks nothing against the parameter set, whereas the game's builder throws when a
         * required parameter is missing, so a roll here may lack parameters the game would insist
         * on.
         */
        public LootParams create(LootContextParamSets paramSet) {
            return new LootParams(level, paramSet, parameters, luck);
        }
    }
}
