/*
 * Applies the server's packets to the client's level, player and screen on the thread that
 * delivers them, and queues chat lines and unhandled payloads as strings that takeMessages hands
 * out once.
 */
package net.minecraft.client.multiplayer;

import de.calsator.neofab.neoforge.network.registration.NetworkRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;

/** Stand-in for Minecraft's client end of the connection: applies the server's packets to the client. */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Connection connection;
    private final List<String> messages = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this);
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public Connection getConnection() {
        return connection;
    }

    /** Chat and overlay lines, and payloads no client code handles, received and not yet taken. */
    public List<String> takeMessages() {
        List<String> taken = List.copyOf(messages);
        messages.clear();
        return taken;
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setBlock(packet.pos(), packet.blockState(), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = minecraft.level.getBlockEntity(packet.pos());
        if (blockEntity != null && blockEntity.getType() == packet.type()) {
            blockEntity.onDataPacket(connection, TagValueInput.create(ProblemReporter.DISCARDING, minecraft.level.registryAccess(), packet.tag()));
        }
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        // Chat goes into this list of strings, unlike Minecraft, which shows it in the chat or
        // overlay display.
        messages.add((packet.overlay() ? "[overlay] " : "[chat] ") + packet.content().getString());
    }

    @Override
    public void handlePlayerPosition(ClientboundPlayerPositionPacket packet) {
        // The position and rotation are set absolutely and no teleport confirmation is sent back,
        // unlike Minecraft, which applies relative flags and acknowledges the teleport.
        minecraft.player.setPos(packet.x(), packet.y(), packet.z());
        minecraft.player.setYRot(packet.yRot());
        minecraft.player.setXRot(packet.xRot());
    }

    @Override
    public void handleGameEvent(net.minecraft.network.protocol.game.ClientboundGameEventPacket packet) {
        // Every game event is taken as a game-mode change in this stub, unlike Minecraft, which
        // switches on the event's type.
        minecraft.player.setGameMode(packet.gameMode());
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        // A payload no client code handles is noted, as the console client notes every payload.
        if (!NetworkRegistry.receive(packet.payload(), NetworkRegistry.Direction.TO_CLIENT, minecraft.player)) {
            messages.add("[payload] " + packet.payload().type().id() + " " + packet.payload());
        }
    }

    /** The server opened a menu: its screen shows. */
    @Override
    public void handleOpenScreen(net.minecraft.network.protocol.game.ClientboundOpenScreenPacket packet) {
        minecraft.gui.setScreen(new net.minecraft.client.gui.screens.inventory.ContainerScreen(packet.containerId(), packet.title()));
    }

    /** The server closed the menu: its screen closes. */
    @Override
    public void handleContainerClose(net.minecraft.network.protocol.game.ClientboundContainerClosePacket packet) {
        if (minecraft.gui.screen() instanceof net.minecraft.client.gui.screens.inventory.ContainerScreen screen && screen.containerId() == packet.containerId()) {
            minecraft.gui.setScreen(null);
        }
    }

    /** A chunk reached the client: its blocks are set, then its block entities read their update tags. */
    @Override
    public void handleLevelChunkWithLight(net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket packet) {
        packet.blocks().forEach((pos, state) -> minecraft.level.setBlock(pos, state, Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE));
        packet.blockEntities().forEach((pos, tag) -> {
            BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
            if (blockEntity != null) blockEntity.handleUpdateTag(TagValueInput.create(ProblemReporter.DISCARDING, minecraft.level.registryAccess(), tag));
        });
    }

    /** Particles the server sent: spread around the point, or one moving along the distances when the count is 0. */
    @Override
    public void handleParticleEvent(net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket packet) {
        var random = minecraft.level.getRandom();
        if (packet.count() == 0) {
            minecraft.level.addParticle(packet.particle(), packet.x(), packet.y(), packet.z(),
                    packet.xDist() * packet.maxSpeed(), packet.yDist() * packet.maxSpeed(), packet.zDist() * packet.maxSpeed());
        }
        for (int i = 0; i < packet.count(); i++) {
            minecraft.level.addParticle(packet.particle(), packet.x() + random.nextGaussian() * packet.xDist(), packet.y() + random.nextGaussian() * packet.yDist(),
                    packet.z() + random.nextGaussian() * packet.zDist(), random.nextGaussian() * packet.maxSpeed(), random.nextGaussian() * packet.maxSpeed(),
                    random.nextGaussian() * packet.maxSpeed());
        }
    }
}
