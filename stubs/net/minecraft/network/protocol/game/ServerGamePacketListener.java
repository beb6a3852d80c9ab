/*
 * Only three of Minecraft's server handlers; custom payloads are handled by Minecraft's common
 * listener.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

/** Stand-in for Minecraft's server-side handler of a player's packets. */
public interface ServerGamePacketListener extends PacketListener {
    void handleUseItemOn(ServerboundUseItemOnPacket packet);

    void handleCustomPayload(ServerboundCustomPayloadPacket packet);

    void handleContainerClose(ServerboundContainerClosePacket packet);
}
