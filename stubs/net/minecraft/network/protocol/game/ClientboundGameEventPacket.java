package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.GameType;

/** Stand-in for Minecraft's game event packet; here only the one that tells the client its player's new game mode. */
public record ClientboundGameEventPacket(GameType gameMode) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleGameEvent(this);
    }
}
