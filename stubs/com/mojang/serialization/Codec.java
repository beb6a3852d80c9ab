package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the serialization library's codec: turns a value into plain data (strings,
 * numbers, booleans, maps, lists) and back.
 */
public interface Codec<A> {
    Codec<String> STRING = of(value -> value, data -> (String) data);
    Codec<Long> LONG = of(value -> value, data -> ((Number) data).longValue());
    Codec<Integer> INT = of(value -> value, data -> ((Number) data).intValue());
    /** Written as a boolean; a number reads as true when it is not zero. */
    Codec<Boolean> BOOL = of(value -> value, data -> data instanceof Number n ? n.intValue() != 0 : (Boolean) data);
    /** Keeps any data as it is, without knowing its shape. */
    Codec<Dynamic<?>> PASSTHROUGH = of(Dynamic::toPlain, data -> new Dynamic<>(JavaOps.INSTANCE, data));

    Object encode(A value);

    A decode(Object data);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override public Object encode(A value) { return encoder.apply(value); }
            @Override public A decode(Object data) { return decoder.apply(data); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), data -> to.apply(decode(data)));
    }

    /** The value written in the given format. */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromPlain(encode(value)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot encode " + value + ": " + e.getMessage());
        }
    }

    /** The value read from the given format. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decode(ops.toPlain(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot decode " + input + ": " + e.getMessage());
        }
    }

    /** A list of values, written as a list. */
    default Codec<List<A>> listOf() {
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A value : list) out.add(encode(value));
            return out;
        }, data -> ((List<?>) data).stream().map(this::decode).toList());
    }

    /** The value under a key of a map; reading fails when the key is absent. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public A decode(Map<String, Object> map) {
                if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + map);
                return codec.decode(map.get(name));
            }

            @Override
            public void encode(A value, Map<String, Object> map) {
                map.put(name, codec.encode(value));
            }
        };
    }

    /** The value under a key of a map, or {@code fallback} when the key is absent. */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public A decode(Map<String, Object> map) {
                return map.containsKey(name) ? codec.decode(map.get(name)) : fallback;
            }

            @Override
            public void encode(A value, Map<String, Object> map) {
                map.put(name, codec.encode(value));
            }
        };
    }
}
