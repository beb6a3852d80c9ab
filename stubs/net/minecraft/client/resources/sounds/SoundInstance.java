package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's sound being played on the client: what, where and how loud (nothing is heard). */
public interface SoundInstance {
    /** A random source for a sound's variations, not seeded by the level. */
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    SoundEvent getSound();

    SoundSource getSource();

    boolean isLooping();

    float getVolume();

    double getX();

    double getY();

    double getZ();
}
