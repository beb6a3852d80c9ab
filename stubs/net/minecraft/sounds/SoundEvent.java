package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's sound event; no sound is played. */
public record SoundEvent(Identifier location) {
    /** A sound heard over a distance that grows with its volume. */
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
