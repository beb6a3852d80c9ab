package net.minecraft.client.resources.model;

import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's model manager: the baked models of the block states, and those loaded on their own, by key. */
public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();
    private BlockStateModelSet blockStateModels = new BlockStateModelSet(Map.of());

    /** Takes the models of a finished bake into use: those loaded on their own, and those of the block states. */
    public void apply(Map<StandaloneModelKey<?>, ?> standalone, Map<BlockState, BlockStateModel> blockStates) {
        standaloneModels.clear();
        standaloneModels.putAll(standalone);
        blockStateModels = new BlockStateModelSet(Map.copyOf(blockStates));
    }

    /** The models of the block states. */
    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    /** The baked model registered under the key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standaloneModels.get(key);
    }
}
