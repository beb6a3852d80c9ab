package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's view frustum: the headless client has no view volume, so everything is in view. */
public class Frustum {
    /** Whether the box can be seen; always true, since nothing is drawn. */
    public boolean isVisible(AABB box) {
        return true;
    }
}
