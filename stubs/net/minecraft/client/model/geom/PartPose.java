package net.minecraft.client.model.geom;

/** Stand-in for Minecraft's rest pose of a model part: its pivot (pixels) and rotation (radians). */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = offset(0, 0, 0);

    /** The pose pivoting at the point, unrotated. */
    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z, 0, 0, 0);
    }
}
