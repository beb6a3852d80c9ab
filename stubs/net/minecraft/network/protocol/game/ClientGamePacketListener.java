/*
 * Declares only ten of Minecraft's client handlers; there, handleCustomPayload comes from the
 * common client listener.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

/** Stand-in for Minecraft's client-side handler of game packets. */
public interface ClientGamePacketListener extends PacketListener {
    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleSystemChat(ClientboundSystemChatPacket packet);

    void handlePlayerPosition(ClientboundPlayerPositionPacket packet);

    void handleGameEvent(ClientboundGameEventPacket packet);

    void handleCustomPayload(ClientboundCustomPayloadPacket packet);

    void handleOpenScreen(ClientboundOpenScreenPacket packet);

    void handleContainerClose(ClientboundContainerClosePacket packet);

    void handleParticleEvent(ClientboundLevelParticlesPacket packet);

    void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet);
}
