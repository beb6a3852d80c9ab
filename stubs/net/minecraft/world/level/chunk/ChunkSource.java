package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's source of a level's chunks; every chunk of the flat world is loaded. */
public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** The chunk if it is loaded, without loading it; null otherwise. */
    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ);
    }
}
