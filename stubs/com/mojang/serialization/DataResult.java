package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

/** Stand-in for the serialization library's result: either a value or an error message. */
public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    /** The value, or empty for an error. */
    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The value; an error is thrown as an {@link IllegalStateException}. */
    public R getOrThrow() {
        if (message != null) throw new IllegalStateException(message);
        return value;
    }

    @Override
    public String toString() {
        return message == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message + "']";
    }
}
