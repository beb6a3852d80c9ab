package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.stream.Stream;

/** Stand-in for Minecraft's reader of saved data. */
public interface ValueInput {
    String getStringOr(String key, String fallback);

    long getLongOr(String key, long fallback);

    int getIntOr(String key, int fallback);

    boolean getBooleanOr(String key, boolean fallback);

    Optional<int[]> getIntArray(String key);

    /** The value under the key read through the codec, if it is there and readable. */
    <T> Optional<T> read(String key, Codec<T> codec);

    /** The nested data under the key, if there is some. */
    Optional<ValueInput> child(String key);

    /** The list under the key read through the codec, if there is one. */
    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);

    /** A list being read. */
    interface TypedInputList<T> {
        Stream<T> stream();
    }
}
