package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's sound event; no sound is played. */
public record SoundEvent(Identifier location) {
}
