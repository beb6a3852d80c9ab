package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's 16-high section of a chunk: a view of those blocks of its level. */
public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int sectionY;

    LevelChunkSection(Level level, ChunkPos chunk, int sectionY) {
        this.level = level;
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    /** Whether every block of the section is air. */
    public boolean hasOnlyAir() {
        return !getStates().maybeHas(state -> !state.isAir());
    }

    /** The section's block states, by their palette. */
    public PalettedContainer<BlockState> getStates() {
        return new PalettedContainer<>(level.statesInSection(chunk, sectionY));
    }

    /** The block at the section-local position (each 0..15). */
    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(chunk.x() * 16 + x, SectionPos.sectionToBlockCoord(sectionY) + y, chunk.z() * 16 + z));
    }
}
