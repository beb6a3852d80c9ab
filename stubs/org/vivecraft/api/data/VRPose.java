package org.vivecraft.api.data;

/** Stand-in for Vivecraft's pose of the player's tracked body parts at one moment: the two hands. */
public final class VRPose {
    private final VRBodyPartData mainHand;
    private final VRBodyPartData offHand;

    public VRPose(VRBodyPartData mainHand, VRBodyPartData offHand) {
        this.mainHand = mainHand;
        this.offHand = offHand;
    }

    public VRBodyPartData getMainHand() {
        return mainHand;
    }

    public VRBodyPartData getOffHand() {
        return offHand;
    }
}
