/*
 * Takes an item out of one slot of a furniture part on a client's request. The codec decodes
 * position, part and slot, and the handler checks the sender before passing the request on to
 * ContentsService.take. A map keyed by player UUID, shared by all calls, counts takes in
 * one-second windows.
 */
package de.ixvenia.dtcdecor.furniture;

import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.ixvenia.dtcdecor.DtcDecor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client → server: take an item from a slot of a furniture part. The
 * transfer itself is done by {@link ContentsService}; this only rate
 * limits the sender.
 */
public record TakeItemPayload(BlockPos pos, int part, int slot) implements CustomPacketPayload {

    public static final Type<TakeItemPayload> TYPE = new Type<>(DtcDecor.id("take_item"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TakeItemPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TakeItemPayload::pos,
            ByteBufCodecs.VAR_INT, TakeItemPayload::part,
            ByteBufCodecs.VAR_INT, TakeItemPayload::slot,
            TakeItemPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // At most 12 takes per player and second.
    private static final Map<UUID, long[]> RATE = new ConcurrentHashMap<>();

    /**
     * Spectators, dead players and senders that are not server players are dropped before any rate
     * state is touched.
     */
    public static void handle(TakeItemPayload msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp) || sp.isSpectator() || !sp.isAlive()) {
            return;
        }
        long nanos = System.nanoTime();
        // Each entry holds the window start in nanoseconds and the count of takes in it.
        long[] rates = RATE.computeIfAbsent(sp.getUUID(), k -> new long[]{nanos, 0});
        // A packet more than one second after the window start opens a new window with a zero
        // count.
        if (nanos - rates[0] > 1_000_000_000L) {
            rates[0] = nanos;
            rates[1] = 0;
        }
        // The count rises before the check, so takes 1 to 12 pass and the 13th within the same
        // second is dropped.
        if (++rates[1] > 12) {
            return;
        }
        ContentsService.take(sp, msg.pos, msg.part, msg.slot);
    }
}
