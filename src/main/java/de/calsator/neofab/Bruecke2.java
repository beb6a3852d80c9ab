package de.calsator.neofab;

import de.calsator.neofab.neoforge.attachment.AttachmentType;
import de.calsator.neofab.neoforge.common.util.FakePlayer;
import de.calsator.neofab.neoforge.network.registration.NetworkRegistry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/** Further bridge helpers for the server side. */
public final class Bruecke2 {
    /** The data attached to the chunks of each level, by chunk and attachment type. */
    private static final Map<Level, Map<ChunkPos, Map<AttachmentType<?>, Object>>> ATTACHMENTS = new WeakHashMap<>();
    /** The chunk attachments of each closed level, written through their codecs, until the level opens again. */
    private static final Map<Level, Map<ChunkPos, Map<AttachmentType<?>, Map<String, Object>>>> SAVED = new WeakHashMap<>();

    private Bruecke2() {}

    private static Map<AttachmentType<?>, Object> attachments(LevelChunk chunk) {
        return ATTACHMENTS.computeIfAbsent(chunk.getLevel(), level -> new HashMap<>())
                .computeIfAbsent(chunk.getPos(), pos -> new HashMap<>());
    }

    /** Whether the chunk holds data of this attachment type. */
    public static <T> boolean anhang_hasData(LevelChunk chunk, Supplier<AttachmentType<T>> type) {
        return attachments(chunk).containsKey(type.get());
    }

    /** The chunk's data of this type; absent data is created from the type's default and kept. */
    @SuppressWarnings("unchecked")
    public static <T> T anhang_getData(LevelChunk chunk, Supplier<AttachmentType<T>> type) {
        return (T) attachments(chunk).computeIfAbsent(type.get(), key -> type.get().createDefault());
    }

    /** Stores the chunk's data of this type; returns the data it replaced, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T anhang_setData(LevelChunk chunk, Supplier<AttachmentType<T>> type, T data) {
        return (T) attachments(chunk).put(type.get(), data);
    }

    /**
     * Saves the level's chunk attachments as its world closes: those with a codec are written
     * through it, the others are not saved; then the level holds none.
     */
    public static void anhang_save(Level level) {
        Map<ChunkPos, Map<AttachmentType<?>, Map<String, Object>>> saved = new HashMap<>();
        ATTACHMENTS.getOrDefault(level, Map.of()).forEach((pos, chunk) -> chunk.forEach((type, value) -> {
            if (type.codec() != null) saved.computeIfAbsent(pos, key -> new HashMap<>()).put(type, encode(type, value));
        }));
        ATTACHMENTS.remove(level);
        SAVED.put(level, saved);
    }

    /** Reads the level's saved chunk attachments back through their codecs as its world opens again. */
    public static void anhang_load(Level level) {
        SAVED.getOrDefault(level, Map.of()).forEach((pos, chunk) -> chunk.forEach((type, data) -> ATTACHMENTS
                .computeIfAbsent(level, key -> new HashMap<>()).computeIfAbsent(pos, key -> new HashMap<>()).put(type, type.codec().decode(data))));
        SAVED.remove(level);
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, Object> encode(AttachmentType<T> type, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        type.codec().encode((T) value, data);
        return data;
    }

    /**
     * Whether the client at the other end of the connection can receive payloads of the type: the
     * type is registered to travel to clients and the connection belongs to a real player.
     */
    public static boolean hasChannel2(ServerGamePacketListenerImpl connection, CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.isRegistered(type, NetworkRegistry.Direction.TO_CLIENT)
                && connection.player != null && !(connection.player instanceof FakePlayer);
    }
}
