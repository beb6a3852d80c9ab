package net.minecraft.client.server;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's server that runs inside the client's process. */
public class IntegratedServer extends MinecraftServer {
    /** A singleplayer world has no spawn protection. */
    @Override
    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        return false;
    }

    /**
     * Runs the task on the server thread; the future completes with its result. The host runs the
     * client and the server on one thread, between the server's ticks, so the task runs at once,
     * as the server runs it while the client waits for the future.
     */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.completedFuture(task.get());
    }
}
