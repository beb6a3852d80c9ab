package com.mojang.math;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's rotation axes. */
@FunctionalInterface
public interface Axis {
    /**
     * Minecraft's Axis also defines the negative axes XN, YN and ZN.
     */
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
