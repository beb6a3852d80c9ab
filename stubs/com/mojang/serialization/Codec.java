package com.mojang.serialization;

import java.util.function.Function;

/**
 * Stand-in for the serialization library's codec: turns a value into plain data (strings,
 * numbers, maps, lists) and back.
 */
public interface Codec<A> {
    Codec<String> STRING = of(value -> value, data -> (String) data);
    Codec<Long> LONG = of(value -> value, data -> ((Number) data).longValue());
    Codec<Integer> INT = of(value -> value, data -> ((Number) data).intValue());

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
}
