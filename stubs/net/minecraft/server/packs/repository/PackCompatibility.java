package net.minecraft.server.packs.repository;

/** Stand-in for Minecraft's verdict on a pack's format against the game's. */
public enum PackCompatibility {
    TOO_OLD, TOO_NEW, UNKNOWN, COMPATIBLE
}
