package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's arrow. */
public class Arrow extends Projectile {
    public Arrow(Level level) {
        // The size here comes from Projectile (0.25 by 0.25), unlike Minecraft's arrow type, which
        // is 0.5 by 0.5.
        super(level);
    }
}
