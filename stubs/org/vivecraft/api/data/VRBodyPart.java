package org.vivecraft.api.data;

/** Stand-in for Vivecraft's tracked body parts; only the two hands. */
public enum VRBodyPart {
    MAIN_HAND,
    OFF_HAND
}
