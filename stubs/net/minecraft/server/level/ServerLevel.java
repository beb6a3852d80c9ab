package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's server level: runs scheduled ticks and tells its players' clients about changes. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        player.setLevel(this);
        players.add(player);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        Packet<?> data = blockEntity == null ? null : blockEntity.getUpdatePacket();
        for (ServerPlayer player : players) {
            if (player.connection == null) continue;
            player.connection.send(new ClientboundBlockUpdatePacket(pos, getBlockState(pos)));
            if (data != null) player.connection.send(data);
        }
    }

    /** One tick: the time advances and due block ticks run (fluids stay as they are). */
    public void tick() {
        gameTime++;
        for (ScheduledTick tick : dueTicks()) {
            BlockState state = getBlockState(tick.pos());
            if (tick.type() instanceof Block block && state.is(block)) state.tick(this, tick.pos(), random);
        }
    }
}
