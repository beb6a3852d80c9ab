package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's collision context: who asks for a shape. */
public interface CollisionContext {
    static CollisionContext empty() {
        return new EntityCollisionContext(null);
    }

    static CollisionContext of(@Nullable Entity entity) {
        return new EntityCollisionContext(entity);
    }
}
