package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

/** Stand-in for Minecraft's UUID helpers. */
public final class UUIDUtil {
    /** Writes a UUID as four ints, the most significant first. */
    public static final Codec<UUID> CODEC = Codec.of(uuid -> List.of(
            (int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
            (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()), data -> {
                // This stub does not check the length of the list, unlike Minecraft's codec, which
                // rejects input that is not exactly four ints.
                List<?> ints = (List<?>) data;
                long most = (long) ((Number) ints.get(0)).intValue() << 32 | ((Number) ints.get(1)).intValue() & 0xFFFFFFFFL;
                long least = (long) ((Number) ints.get(2)).intValue() << 32 | ((Number) ints.get(3)).intValue() & 0xFFFFFFFFL;
                return new UUID(most, least);
            });

    private UUIDUtil() {}
}
