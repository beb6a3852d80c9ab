/*
 * Carries a client request to take one item from a block's compartment, given by block position,
 * compartment index and slot, which the codec writes as a block position followed by two var-ints.
 * On the server, handle ignores packets from anything but a living, non-spectator server player.
 * It then counts the request against that player's current one-second window and hands it on to
 * ContentsService.take.
 */
package de.ixvenia.dtcruinwerk.contents;

import de.calsator.neofab.neoforge.network.handling.IPayloadContext;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Client → Server: einzelnes Item aus einem ausgegebenen Fach nehmen. */
public record TakeItemPayload(BlockPos pos, int part, int slot) implements CustomPacketPayload {
    public static final Type<TakeItemPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(
            "b7_ruins", "take_item"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TakeItemPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TakeItemPayload::pos,
            ByteBufCodecs.VAR_INT, TakeItemPayload::part,
            ByteBufCodecs.VAR_INT, TakeItemPayload::slot,
            TakeItemPayload::new);

    // Festes Fenster: hoechstens 12 Aktionen pro Sekunde je Spieler.
    private static final int RL_MAX = 12;
    /**
     * Keyed by player UUID; index 0 holds the window start in System.nanoTime units, index 1 the
     * number of requests counted in that window.
     */
    private static final Map<UUID, long[]> RATE = new ConcurrentHashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TakeItemPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.isSpectator() || !player.isAlive()) return;
        long now = System.nanoTime();
        long[] bucket = RATE.computeIfAbsent(player.getUUID(), k -> new long[]{now, 0});
        // Nach mehr als einer Sekunde beginnt ein neues Fenster.
        if (now - bucket[0] > 1_000_000_000L) { bucket[0] = now; bucket[1] = 0; }
        // The counter is raised before the comparison, so requests 1 to 12 pass and every later
        // one in the same window is dropped without reply; for example, 15 packets within half a
        // second let 12 through.
        if (++bucket[1] > RL_MAX) return;
        ContentsService.take(player, payload.pos, payload.part, payload.slot);
    }
}
