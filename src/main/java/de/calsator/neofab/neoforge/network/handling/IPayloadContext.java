package de.calsator.neofab.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the payload's arrival. */
public interface IPayloadContext {
    /** On the server the sending player; on the client the local player. */
    Player player();

    /** Runs the task on the receiving side's main thread. */
    void enqueueWork(Runnable task);
}
