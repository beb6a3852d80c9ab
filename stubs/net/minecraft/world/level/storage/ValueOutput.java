package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Stand-in for Minecraft's writer of saved data. */
public interface ValueOutput {
    void putString(String key, String value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    /** A list under the key whose entries the codec writes. */
    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    /** A list being written. */
    interface TypedOutputList<T> {
        void add(T value);
    }
}
