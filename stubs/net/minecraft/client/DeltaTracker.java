package net.minecraft.client;

/** Stand-in for Minecraft's frame timing: how far a frame lies between two ticks. */
public interface DeltaTracker {
    /** Frames of the headless client are taken right after a tick, so they show its end. */
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
