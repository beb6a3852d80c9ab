package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's armor stand: a living entity that only stands where it is put. */
public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(level, 0.5f, 1.975f);
        setPos(x, y, z);
    }
}
