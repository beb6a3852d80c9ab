package com.mojang.serialization;

/**
 * Stand-in for the serialization library's data format: converts between the plain data a
 * {@link Codec} works on (String, Number, Boolean, List, Map with String keys) and the format's
 * own values.
 */
public interface DynamicOps<T> {
    /** The plain data in this format. */
    T fromPlain(Object plain);

    /** This format's value as plain data. */
    Object toPlain(T value);
}
