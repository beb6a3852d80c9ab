package net.minecraft.client.server;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's server that runs inside the client's process. */
public class IntegratedServer extends MinecraftServer {
    /** Runs the task on the server thread at the start of the next tick; the future completes with its result. */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        CompletableFuture<V> future = new CompletableFuture<>();
        execute(() -> future.complete(task.get()));
        return future;
    }
}
