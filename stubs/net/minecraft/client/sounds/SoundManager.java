package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Stand-in for Minecraft's sound manager of the client: it keeps the sounds that play (nothing is
 * heard); each client tick the tickable ones update themselves, and stopped or finished ones go.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> started = new ArrayList<>();

    /** Starts the sound. */
    public void play(SoundInstance sound) {
        playing.add(sound);
        started.add(sound);
    }

    /** Whether the sound still plays. */
    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** One client tick: tickable sounds update, and those stopped or not looping end. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped()) tickable.tick();
        }
        playing.removeIf(sound -> !sound.isLooping() || sound instanceof TickableSoundInstance tickable && tickable.isStopped());
    }

    /** The sounds that play now. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }

    /** The sounds started since the last call. */
    public List<SoundInstance> takeStarted() {
        List<SoundInstance> taken = List.copyOf(started);
        started.clear();
        return taken;
    }
}
