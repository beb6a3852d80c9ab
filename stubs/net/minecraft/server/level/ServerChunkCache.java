package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;

/** Stand-in for Minecraft's chunk source of a server level. */
public class ServerChunkCache extends ChunkSource {
    ServerChunkCache(ServerLevel level) {
        super(level);
    }
}
