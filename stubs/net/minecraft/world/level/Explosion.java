package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's explosion: where it went off and how large it is. */
public interface Explosion {
    Vec3 center();

    float radius();
}
