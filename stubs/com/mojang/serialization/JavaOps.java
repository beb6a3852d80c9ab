package com.mojang.serialization;

/** Stand-in for the serialization library's format of plain Java objects: the data as it is. */
public final class JavaOps implements DynamicOps<Object> {
    public static final JavaOps INSTANCE = new JavaOps();

    private JavaOps() {}

    @Override
    public Object fromPlain(Object plain) {
        return plain;
    }

    @Override
    public Object toPlain(Object value) {
        return value;
    }
}
