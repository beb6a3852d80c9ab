package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's packet of particles the server sends: {@code count} of them spread
 * around the point by the distances, or with a count of 0 one particle moving along the distances
 * at the speed.
 */
public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z,
        float xDist, float yDist, float zDist, float maxSpeed, int count) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleParticleEvent(this);
    }
}
