package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Stand-in for Minecraft's writer of saved data. */
public interface ValueOutput {
    void putString(String key, String value);

    void putLong(String key, long value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    void putIntArray(String key, int[] value);

    /** Writes the value under the key through the codec. */
    <T> void store(String key, Codec<T> codec, T value);

    /** Nested data under the key. */
    ValueOutput child(String key);

    /** A list under the key whose entries the codec writes. */
    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    /** A list being written. */
    interface TypedOutputList<T> {
        void add(T value);
    }
}
