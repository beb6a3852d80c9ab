package net.minecraft.nbt;

import java.util.Arrays;
import java.util.StringJoiner;

/** Stand-in for Minecraft's byte array tag. */
public record ByteArrayTag(byte[] value) implements Tag {
    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringJoiner out = new StringJoiner(",", "[B;", "]");
        for (byte b : value) out.add(b + "b");
        return out.toString();
    }
}
