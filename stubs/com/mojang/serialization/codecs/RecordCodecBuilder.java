package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Stand-in for the serialization library's builder of record codecs: a field (a map codec and
 * the getter that reads it from the object); a group of fields applied to the object's
 * constructor is the codec of the whole object.
 */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    /** The codec of objects described by the builder's group of fields, written as a map. */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).field.codec();
    }

    private F read(Map<String, Object> map) {
        return field.decode(map);
    }

    private void write(O object, Map<String, Object> map) {
        field.encode(getter.apply(object), map);
    }

    private static <O> RecordCodecBuilder<O, O> of(Function<Map<String, Object>, O> reader, BiConsumer<O, Map<String, Object>> writer) {
        return new RecordCodecBuilder<>(new MapCodec<>() {
            @Override public O decode(Map<String, Object> map) { return reader.apply(map); }
            @Override public void encode(O value, Map<String, Object> map) { writer.accept(value, map); }
        }, Function.identity());
    }

    /** The place where the fields of one record codec are grouped. */
    public static final class Instance<O> {
        Instance() {}

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }
    }

    /** Two grouped fields. */
    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return of(map -> constructor.apply(f1.read(map), f2.read(map)), (o, map) -> {
                f1.write(o, map);
                f2.write(o, map);
            });
        }
    }

    /** Three grouped fields. */
    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> constructor) {
            return of(map -> constructor.apply(f1.read(map), f2.read(map), f3.read(map)), (o, map) -> {
                f1.write(o, map);
                f2.write(o, map);
                f3.write(o, map);
            });
        }
    }

    /** Four grouped fields. */
    public record P4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> constructor) {
            return of(map -> constructor.apply(f1.read(map), f2.read(map), f3.read(map), f4.read(map)), (o, map) -> {
                f1.write(o, map);
                f2.write(o, map);
                f3.write(o, map);
                f4.write(o, map);
            });
        }
    }
}
