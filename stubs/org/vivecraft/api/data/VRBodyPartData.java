package org.vivecraft.api.data;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Vivecraft's pose of one tracked body part: where it is in the world. */
public final class VRBodyPartData {
    private final Vec3 pos;

    public VRBodyPartData(Vec3 pos) {
        this.pos = pos;
    }

    /** The part's position in world coordinates. */
    public Vec3 getPos() {
        return pos;
    }
}
