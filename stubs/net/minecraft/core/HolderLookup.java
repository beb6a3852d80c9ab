package net.minecraft.core;

/** Stand-in for Minecraft's lookup of registry contents, passed along when data is saved and loaded. */
public interface HolderLookup {
    /** Access to the registries of a game. */
    interface Provider {
    }
}
