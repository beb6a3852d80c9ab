package de.calsator.neofab.neoforge.network;

import java.util.List;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** Sends payloads from the server to clients. */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** Sends the payloads to the player's client; a player without a connection gets nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player.connection == null) return;
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) player.connection.send(new ClientboundCustomPayloadPacket(more));
    }

    /**
     * Sends the payloads to every player tracking the chunk. Every player of a level sees all of
     * it (the server sends each block update to all of them), so these are the level's players.
     */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.players())) sendToPlayer(player, payload, payloads);
    }
}
