package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's table of block tints: the tint sources registered per block. */
public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    /** Tints the blocks with the sources, by tint index. */
    public void register(List<BlockTintSource> tintSources, Block... blocks) {
        for (Block block : blocks) sources.put(block, List.copyOf(tintSources));
    }

    /** The sources that tint the state's block, by tint index (empty: not tinted). */
    public List<BlockTintSource> getTintSources(BlockState state) {
        return sources.getOrDefault(state.getBlock(), List.of());
    }
}
