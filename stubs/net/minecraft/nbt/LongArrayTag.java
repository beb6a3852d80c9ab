package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/** Stand-in for Minecraft's long array tag. */
public record LongArrayTag(long[] value) implements Tag {
    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return Arrays.stream(value).mapToObj(v -> v + "L").collect(Collectors.joining(",", "[L;", "]"));
    }
}
