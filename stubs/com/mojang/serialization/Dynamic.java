package com.mojang.serialization;

/** Stand-in for the serialization library's value together with its format, kept without knowing its shape. */
public record Dynamic<T>(DynamicOps<T> ops, T value) {
    /** The value as plain data. */
    public Object toPlain() {
        return ops.toPlain(value);
    }
}
