package net.minecraft.client.server;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's server that runs inside the client's process. */
public class IntegratedServer extends MinecraftServer {
    /**
     * Runs the task on the server thread; the future completes with its result. The host runs the
     * client and the server on one thread, between the server's ticks, so the task runs at once,
     * as the server runs it while the client waits for the future.
     */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.completedFuture(task.get());
    }
}
