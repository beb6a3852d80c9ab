package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.BlockStateModelSet;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's level renderer: headless, it draws nothing, but it compiles the meshes
 * of the sections marked for a rebuild from each block's model, as the chunk builder does.
 */
public class LevelRenderer {
    private static final RandomSource RANDOM = RandomSource.create(42L);
    /** The mesh of each non-air block of the compiled sections: the parts its model collected. */
    private final Map<BlockPos, List<BlockStateModelPart>> meshes = new TreeMap<>();

    /** Compiles the sections the level marked for a rebuild since the last frame. */
    public void compileSections(ClientLevel level, BlockStateModelSet models) {
        for (BlockPos section : level.takeDirtySections()) {
            BlockPos low = new BlockPos(section.getX() << 4, section.getY() << 4, section.getZ() << 4);
            for (BlockPos pos : BlockPos.betweenClosed(low, low.offset(15, 15, 15))) {
                BlockState state = level.getBlockState(pos);
                BlockStateModel model = state.isAir() ? null : models.get(state);
                if (model == null) {
                    meshes.remove(pos);
                    continue;
                }
                List<BlockStateModelPart> parts = new ArrayList<>();
                model.collectParts(level, pos.immutable(), state, RANDOM, parts);
                meshes.put(pos.immutable(), List.copyOf(parts));
            }
        }
    }

    /** The compiled meshes by block position. */
    public Map<BlockPos, List<BlockStateModelPart>> meshes() {
        return meshes;
    }
}
