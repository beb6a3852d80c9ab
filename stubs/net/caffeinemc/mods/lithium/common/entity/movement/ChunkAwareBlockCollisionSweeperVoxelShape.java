package net.caffeinemc.mods.lithium.common.entity.movement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Stand-in for Lithium's sweeper that hands on the blocks' collision shapes (in the world) that meet an entity's box. */
public final class ChunkAwareBlockCollisionSweeperVoxelShape extends ChunkAwareBlockCollisionSweeper {
    public ChunkAwareBlockCollisionSweeperVoxelShape(BlockGetter level, @Nullable Entity entity, AABB box) {
        super(level, entity, box);
    }

    /** The next collision shape that meets the box, or null when there is none left; corner cells are skipped. */
    public @Nullable VoxelShape computeNext() {
        while (nextCell()) {
            int distance = distance();
            VoxelShape shape = distance < 3 ? shapeMeetingBox(distance) : null;
            if (shape != null) return shape;
        }
        return null;
    }
}
