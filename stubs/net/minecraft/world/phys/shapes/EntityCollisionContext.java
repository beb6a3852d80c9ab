package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's collision context of an entity (or of none). */
public class EntityCollisionContext implements CollisionContext {
    private final @Nullable Entity entity;

    public EntityCollisionContext(@Nullable Entity entity) {
        this.entity = entity;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }
}
