package net.minecraft.server.network;

import java.util.Optional;

/** Stand-in for Minecraft's text with an optional filtered version (for chat filtering). */
public record Filterable<T>(T raw, Optional<T> filtered) {
    /** The text without a filtered version. */
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }
}
