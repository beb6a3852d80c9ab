package de.calsator.neofab.neoforge.network;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Sends payloads from the server to clients. */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** Sends the payloads to the player's client; a player without a connection gets nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player.connection == null) return;
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) player.connection.send(new ClientboundCustomPayloadPacket(more));
    }
}
