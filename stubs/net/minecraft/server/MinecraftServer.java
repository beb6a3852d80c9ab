package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's server: the overworld, its players, and the tick that runs them. */
public class MinecraftServer {
    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() {
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** Adds the player to the overworld and the player list. */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        overworld.addPlayer(player);
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One game tick: the players' packets, then each level. */
    public void tickServer() {
        tickCount++;
        for (ServerPlayer player : List.copyOf(players)) {
            if (player.connection != null) player.connection.tick();
        }
        for (ServerLevel level : getAllLevels()) level.tick();
    }
}
