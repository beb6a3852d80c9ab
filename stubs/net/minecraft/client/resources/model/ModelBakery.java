package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's model baker; only the result of a bake. */
public final class ModelBakery {
    private ModelBakery() {}

    /** The baked models: one per block state (a mutable map until the bake is taken into use). */
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels) {}
}
