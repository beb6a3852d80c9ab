package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's loaded chunk: a view of one 16 by 16 column of its level (the level
 * keeps the blocks; the chunk only selects them).
 */
public class LevelChunk implements ChunkAccess {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** The chunk's sections, from the lowest. */
    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[(level.getMaxY() + 1 - level.getMinY()) >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(level, pos, getSectionYFromSectionIndex(i));
        return sections;
    }

    /** The section coordinate of the section at this index of {@link #getSections()}. */
    public int getSectionYFromSectionIndex(int index) {
        return (level.getMinY() >> 4) + index;
    }

    public BlockState getBlockState(BlockPos at) {
        return level.getBlockState(at);
    }

    /** The block entities standing in this chunk, by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        for (BlockEntity blockEntity : level.blockEntitiesIn(pos)) inChunk.put(blockEntity.getBlockPos(), blockEntity);
        return inChunk;
    }
}
