package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's camera: only its position in the world. */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    /** Where the camera is. */
    public Vec3 position() {
        return position;
    }

    /** Moves the camera, for the frame that is extracted next. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
