package de.ixvenia.dtcfurniture.macaw;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;

public final class B7Voll {

    private B7Voll() {}

    /**
     * Whether the chunk containing {@code pos} and the chunks of its four horizontal
     * neighbour blocks are currently loaded.
     */
    public static boolean bereit(ServerLevel level, BlockPos pos) {
        ServerChunkCache cache = level.getChunkSource();
        int x = pos.getX();
        int z = pos.getZ();
        // x >> 4 rounds down for negative values too: x = -1 is in chunk -1, and x = 15 with x + 1
        // = 16 checks chunks 0 and 1. Unloaded chunks give null.
        return cache.getChunkNow(x >> 4, z >> 4) != null
                && cache.getChunkNow((x + 1) >> 4, z >> 4) != null
                && cache.getChunkNow((x - 1) >> 4, z >> 4) != null
                && cache.getChunkNow(x >> 4, (z + 1) >> 4) != null
                && cache.getChunkNow(x >> 4, (z - 1) >> 4) != null;
    }
}
