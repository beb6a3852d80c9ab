package de.calsator.neofab.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sends payloads from the client to the server. */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    /** Sends the payloads to the server the client is connected to; without one nothing is sent. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var connection = Minecraft.getInstance().getConnection();
        if (connection == null) return;
        connection.send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) connection.send(new ServerboundCustomPayloadPacket(more));
    }
}
