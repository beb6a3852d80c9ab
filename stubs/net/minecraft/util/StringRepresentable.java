package net.minecraft.util;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

/** Stand-in for Minecraft's interface of values with a serialized name. */
public interface StringRepresentable {
    String getSerializedName();

    /** A codec that writes each constant by its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] all = values.get();
        return Codec.STRING.xmap(name -> {
            for (E e : all) if (e.getSerializedName().equals(name)) return e;
            throw new IllegalArgumentException("Unknown value " + name);
        }, StringRepresentable::getSerializedName);
    }
}
