package net.minecraft.server.network;

import de.calsator.neofab.neoforge.network.registration.NetworkRegistry;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's server end of a player's connection. */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public final ServerPlayer player;
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
        connection.setListener(this);
        player.connection = this;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** Handles the packets the client has sent since the last tick. */
    public void tick() {
        connection.tick();
    }

    @Override
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        // Where the player may not change the world (spawn protection) the click goes no further.
        if (!player.level().mayInteract(player, packet.hitResult().getBlockPos())) return;
        player.gameMode.useItemOn(player, player.level(), player.getItemInHand(packet.hand()), packet.hand(), packet.hitResult());
    }

    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        NetworkRegistry.receive(packet.payload(), NetworkRegistry.Direction.TO_SERVER, player);
    }

    /** The client closed the menu's screen: the menu closes. */
    @Override
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (player.containerMenu.containerId == packet.containerId()) player.doCloseContainer();
    }
}
