package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/** Stand-in for Minecraft's int array tag. */
public record IntArrayTag(int[] value) implements Tag {
    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return Arrays.stream(value).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]"));
    }
}
