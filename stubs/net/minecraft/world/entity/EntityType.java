package net.minecraft.world.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's entity type: the kind and size of an entity. The stand-in neither
 * spawns, saves nor tracks entities by type, so the builder's factory, saving and tracking
 * settings are accepted and not kept.
 */
public final class EntityType<T extends Entity> {
    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityDimensions dimensions;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(EntityDimensions dimensions, ResourceKey<EntityType<?>> key) {
        this.dimensions = dimensions;
        this.key = key;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    @Override
    public String toString() {
        return key.identifier().toString();
    }

    /** Stand-in for Minecraft's entity type builder. */
    public static final class Builder<T extends Entity> {
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);

        private Builder() {
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>();
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /** Entities of the type are not saved with the level. */
        public Builder<T> noSave() {
            return this;
        }

        /** The summon command may not make the type. */
        public Builder<T> noSummon() {
            return this;
        }

        /** How far away (in chunks) clients see the entities. */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        /** How often (in ticks) clients get the entities' position. */
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(dimensions, key);
        }
    }
}
