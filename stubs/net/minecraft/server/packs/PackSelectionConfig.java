package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

/** Stand-in for Minecraft's choice of a pack: whether it is always on, where it goes and whether it stays there. */
public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {}
