package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Stand-in for the serialization library's codec of entries in a map (plain data with String keys). */
public abstract class MapCodec<A> {
    /** Reads the value from the map's entries. */
    public abstract A decode(Map<String, Object> map);

    /** Writes the value's entries into the map. */
    public abstract void encode(A value, Map<String, Object> map);

    /** A codec that always reads the given value and writes nothing. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override public A decode(Map<String, Object> map) { return value; }
            @Override public void encode(A written, Map<String, Object> map) { }
        };
    }

    /** This codec as a codec of a whole map. */
    public Codec<A> codec() {
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            encode(value, map);
            return map;
        }, data -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) data;
            return decode(map);
        });
    }

    /** A field of a record codec, read from the object by {@code getter}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
