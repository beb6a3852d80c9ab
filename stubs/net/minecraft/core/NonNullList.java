package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

/** Stand-in for Minecraft's fixed-size list without nulls; cleared slots go back to the default value. */
public final class NonNullList<E> extends AbstractList<E> {
    private final Object[] elements;
    private final E defaultValue;

    private NonNullList(int size, E defaultValue) {
        this.elements = new Object[size];
        this.defaultValue = Objects.requireNonNull(defaultValue);
        Arrays.fill(elements, defaultValue);
    }

    /** A list of {@code size} slots, each holding {@code defaultValue}. */
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        return new NonNullList<>(size, defaultValue);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    @SuppressWarnings("unchecked")
    public E set(int index, E value) {
        E old = (E) elements[index];
        elements[index] = Objects.requireNonNull(value);
        return old;
    }

    @Override
    public int size() {
        return elements.length;
    }

    /** Puts the default value back into every slot. */
    @Override
    public void clear() {
        Arrays.fill(elements, defaultValue);
    }
}
