package net.minecraft.world.level.storage;

/** Stand-in for Minecraft's reader of saved data. */
public interface ValueInput {
    String getStringOr(String key, String fallback);
}
