package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's projectile: a small entity in flight. */
public abstract class Projectile extends Entity {
    protected Projectile(Level level) {
        super(level, 0.25f, 0.25f);
    }
}
