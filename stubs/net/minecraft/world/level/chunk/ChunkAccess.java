package net.minecraft.world.level.chunk;

/** Stand-in for Minecraft's chunk at any stage of loading; a loaded chunk is a {@link LevelChunk}. */
public interface ChunkAccess {
}
