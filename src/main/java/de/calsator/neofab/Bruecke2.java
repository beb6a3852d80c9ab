package de.calsator.neofab;

import de.calsator.neofab.neoforge.common.util.FakePlayer;
import de.calsator.neofab.neoforge.network.registration.NetworkRegistry;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Further bridge helpers for the server side. */
public final class Bruecke2 {
    private Bruecke2() {}

    /**
     * Whether the client at the other end of the connection can receive payloads of the type: the
     * type is registered to travel to clients and the connection belongs to a real player.
     */
    public static boolean hasChannel2(ServerGamePacketListenerImpl connection, CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.isRegistered(type, NetworkRegistry.Direction.TO_CLIENT)
                && connection.player != null && !(connection.player instanceof FakePlayer);
    }
}
