package de.calsator.neofab;

import de.calsator.neofab.neoforge.attachment.AttachmentType;
import de.calsator.neofab.neoforge.common.util.FakePlayer;
import de.calsator.neofab.neoforge.network.registration.NetworkRegistry;

import java.util.HashMap;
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
     * Whether the client at the other end of the connection can receive payloads of the type: the
     * type is registered to travel to clients and the connection belongs to a real player.
     */
    public static boolean hasChannel2(ServerGamePacketListenerImpl connection, CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.isRegistered(type, NetworkRegistry.Direction.TO_CLIENT)
                && connection.player != null && !(connection.player instanceof FakePlayer);
    }
}
