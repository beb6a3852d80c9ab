package net.minecraft.world.level.storage;

/** Stand-in for Minecraft's writer of saved data. */
public interface ValueOutput {
    void putString(String key, String value);
}
