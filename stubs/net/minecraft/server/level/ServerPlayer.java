package net.minecraft.server.level;

import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerContainerEvent;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's player on the server: its connection and the game mode that handles its actions. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public @Nullable ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Sets the game mode and tells the player's client. */
    @Override
    public void setGameMode(net.minecraft.world.level.GameType type) {
        super.setGameMode(type);
        if (connection != null) connection.send(new net.minecraft.network.protocol.game.ClientboundGameEventPacket(type));
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    /** Opens the menu and posts that it opened. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent()) {
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, containerMenu));
            if (connection != null) connection.send(new net.minecraft.network.protocol.game.ClientboundOpenScreenPacket(id.getAsInt(), provider.getDisplayName()));
        }
        return id;
    }

    /** Closes the open menu and tells the client to close its screen. */
    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu && connection != null) {
            connection.send(new net.minecraft.network.protocol.game.ClientboundContainerClosePacket(containerMenu.containerId));
        }
        doCloseContainer();
    }

    /** Posts that the open menu closes, then closes it. */
    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
        super.closeContainer();
    }

    /**
     * Moves the player to the position and angles in the level (the host has one level), and
     * tells its client. The relative parts are added to where the player is.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, java.util.Set<net.minecraft.world.entity.Relative> relative,
            float yRot, float xRot, boolean resetCamera) {
        double nx = relative.contains(net.minecraft.world.entity.Relative.X) ? getX() + x : x;
        double ny = relative.contains(net.minecraft.world.entity.Relative.Y) ? getY() + y : y;
        double nz = relative.contains(net.minecraft.world.entity.Relative.Z) ? getZ() + z : z;
        float ny2 = relative.contains(net.minecraft.world.entity.Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float nx2 = relative.contains(net.minecraft.world.entity.Relative.X_ROT) ? getXRot() + xRot : xRot;
        snapTo(nx, ny, nz, ny2, nx2);
        if (connection != null) connection.send(new net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket(nx, ny, nz, ny2, nx2));
        return true;
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
