package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's baked models of the block states. */
public final class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models;

    public BlockStateModelSet(Map<BlockState, BlockStateModel> models) {
        this.models = models;
    }

    /** The model drawn for the state, or null before the models are loaded. */
    public @Nullable BlockStateModel get(BlockState state) {
        return models.get(state);
    }
}
