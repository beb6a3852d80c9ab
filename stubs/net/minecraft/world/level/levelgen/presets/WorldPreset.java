package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

/** Stand-in for Minecraft's world type (normal, flat, ...). */
public record WorldPreset(String name) {
    /** The dimensions a world of this type has. */
    public WorldDimensions createWorldDimensions() {
        return new WorldDimensions(name);
    }
}
