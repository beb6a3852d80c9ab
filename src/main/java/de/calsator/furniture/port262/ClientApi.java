/*
 * Passes a block change on to ClientLevel.sendBlockUpdated when the given level is a client level,
 * and does nothing for any other level.
 */
package de.calsator.furniture.port262;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Client-only helper that forwards block updates to a client level. */
public final class ClientApi {
    private ClientApi() {}

    public static void blockChanged(BlockGetter level, BlockPos position, BlockState oldState, BlockState newState, int flags) {
        if (level instanceof ClientLevel clientLevel) clientLevel.sendBlockUpdated(position, oldState, newState, flags);
    }
}
