/*
 * Turns the console player's incoming system chat and custom payloads into tagged text lines,
 * which takeMessages hands over once and then clears; unlike the game's own client, it ignores
 * every other packet handled here.
 */
package host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

/**
 * Stand-in for the remote client of the console player on the stand-in server: it keeps the
 * messages the player would read and notes the payloads its client would receive.
 */
final class ConsoleClient implements ClientGamePacketListener {
    private final List<String> messages = new ArrayList<>();

    List<String> takeMessages() {
        List<String> taken = List.copyOf(messages);
        messages.clear();
        return taken;
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        messages.add((packet.overlay() ? "[overlay] " : "[chat] ") + packet.content().getString());
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        messages.add("[payload] " + packet.payload().type().id() + " " + packet.payload());
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
    }

    @Override
    public void handlePlayerPosition(ClientboundPlayerPositionPacket packet) {
    }

    @Override
    public void handleGameEvent(net.minecraft.network.protocol.game.ClientboundGameEventPacket packet) {
    }

    /** The console shows the server's menus itself. */
    @Override
    public void handleOpenScreen(net.minecraft.network.protocol.game.ClientboundOpenScreenPacket packet) {
    }

    @Override
    public void handleContainerClose(net.minecraft.network.protocol.game.ClientboundContainerClosePacket packet) {
    }

    @Override
    public void handleParticleEvent(net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket packet) {
    }

    @Override
    public void handleLevelChunkWithLight(net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket packet) {
    }
}
