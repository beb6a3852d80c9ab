package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's data of a saved chunk, as read from its tag: here each section's palette of block states. */
public record SerializableChunkData(List<SectionData> sectionData) {
    /** A saved section: its height in sections and the block states of its palette. */
    public record SectionData(int y, List<BlockState> palette) {}

    /** Reads a saved chunk: each of its {@code sections} with its {@code Y} and its {@code block_states.palette} of saved block states. */
    public static SerializableChunkData parse(CompoundTag chunkData) {
        List<SectionData> sections = new ArrayList<>();
        ListTag saved = chunkData.getListOrEmpty("sections");
        for (int i = 0; i < saved.size(); i++) {
            List<BlockState> palette = new ArrayList<>();
            ListTag states = saved.getCompoundOrEmpty(i).getCompoundOrEmpty("block_states").getListOrEmpty("palette");
            for (int j = 0; j < states.size(); j++) palette.add(BlockState.CODEC.parse(NbtOps.INSTANCE, states.getCompoundOrEmpty(j)).getOrThrow());
            sections.add(new SectionData(saved.getCompoundOrEmpty(i).getByteOr("Y", (byte) 0), palette));
        }
        return new SerializableChunkData(sections);
    }
}
