package de.calsator.neofab.neoforge.attachment;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * A kind of data attached to a holder (here: a chunk). The first read of an absent attachment
 * creates its default value; the codec, when given, saves and loads it with its holder.
 */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final @Nullable MapCodec<T> codec;

    private AttachmentType(Supplier<T> defaultValue, @Nullable MapCodec<T> codec) {
        this.defaultValue = defaultValue;
        this.codec = codec;
    }

    /** A builder of an attachment type whose default value the supplier creates. */
    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A fresh default value. */
    public T createDefault() {
        return defaultValue.get();
    }

    /** The codec the value is saved with, or null when it is not saved. */
    public @Nullable MapCodec<T> codec() {
        return codec;
    }

    /** Builds an {@link AttachmentType}. */
    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private @Nullable MapCodec<T> codec;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Saves the value with its holder through the codec. */
        public Builder<T> serialize(MapCodec<T> codec) {
            this.codec = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue, codec);
        }
    }
}
