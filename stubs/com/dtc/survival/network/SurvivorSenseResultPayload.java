package com.dtc.survival.network;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

/** Stand-in for b7_survival's survivor-sense result: what a scan around the player found. */
public record SurvivorSenseResultPayload(List<Hit> hits) {
    /** One thing found: where it is, its id, whether it is a block, and the label shown for it. */
    public record Hit(double x, double y, double z, String id, boolean block, Optional<Component> label) {
    }
}
