package net.minecraft.server.packs.repository;

/** Stand-in for Minecraft's resource or data pack, reduced to where a pack goes in the order. */
public final class Pack {
    private Pack() {}

    /** Where a new pack goes: on top (highest priority) or at the bottom. */
    public enum Position {
        TOP, BOTTOM
    }
}
