package de.calsator.neofab.neoforge.network.registration;

import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.calsator.neofab.neoforge.network.handling.IPayloadHandler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/**
 * The registered payload kinds with their codecs and handlers. A payload crosses to the other
 * side through its codec: it is written into a buffer and read back before its handler runs.
 */
public final class NetworkRegistry {
    /** Whether a payload kind travels to the server or to the client. */
    public enum Direction { TO_SERVER, TO_CLIENT }

    private record Entry(Direction direction, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<Identifier, Entry> ENTRIES = new HashMap<>();

    private NetworkRegistry() {}

    static void register(CustomPacketPayload.Type<?> type, Direction direction,
            StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        if (ENTRIES.containsKey(type.id()) && ENTRIES.get(type.id()).handler() != null && handler != null) {
            throw new IllegalStateException("Payload " + type.id() + " is registered twice");
        }
        ENTRIES.put(type.id(), new Entry(direction, codec, handler));
    }

    /** Sets the client's handler of a payload kind registered without one. */
    public static void registerClientHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        Entry entry = ENTRIES.get(type.id());
        if (entry == null || entry.direction() != Direction.TO_CLIENT) throw new IllegalStateException("Payload " + type.id() + " is not registered to the client");
        ENTRIES.put(type.id(), new Entry(entry.direction(), entry.codec(), handler));
    }

    /** Whether the payload kind is registered to travel in that direction. */
    public static boolean isRegistered(CustomPacketPayload.Type<?> type, Direction direction) {
        Entry entry = ENTRIES.get(type.id());
        return entry != null && entry.direction() == direction;
    }

    /**
     * Reads a payload of the kind registered under the id to travel in the direction from the
     * bytes of the buffer, as it would arrive over a connection.
     */
    public static CustomPacketPayload decode(Identifier id, Direction direction, RegistryFriendlyByteBuf buffer) {
        Entry entry = ENTRIES.get(id);
        if (entry == null || entry.direction() != direction) throw new IllegalArgumentException("No payload " + id + " is registered " + direction);
        Object payload = entry.codec().decode(buffer);
        if (buffer.isReadable()) throw new IllegalArgumentException("Payload " + id + " left " + buffer.readableBytes() + " bytes unread");
        return (CustomPacketPayload) payload;
    }

    /**
     * Receives a payload that arrived in the given direction: writes it through its codec, reads
     * it back, and hands the copy to its handler with the receiving player. False when the kind
     * has no handler (on a client whose mod registered none).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(CustomPacketPayload payload, Direction direction, Player receiver) {
        Entry entry = ENTRIES.get(payload.type().id());
        if (entry == null || entry.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered " + direction);
        }
        if (entry.handler() == null) return false;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(RegistryAccess.BUILT_IN);
        ((StreamCodec) entry.codec()).encode(buffer, payload);
        Object copy = ((StreamCodec) entry.codec()).decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        ((IPayloadHandler) entry.handler()).handle(copy, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            @Override public void enqueueWork(Runnable task) { task.run(); }
        });
        return true;
    }
}
