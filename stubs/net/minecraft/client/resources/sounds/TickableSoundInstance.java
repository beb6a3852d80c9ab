package net.minecraft.client.resources.sounds;

/** Stand-in for Minecraft's sound that updates itself every client tick while it plays. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
