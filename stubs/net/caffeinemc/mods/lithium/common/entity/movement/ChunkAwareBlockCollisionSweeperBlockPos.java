package net.caffeinemc.mods.lithium.common.entity.movement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/** Stand-in for Lithium's sweeper that finds the cells whose blocks' collision shapes meet an entity's box. */
public final class ChunkAwareBlockCollisionSweeperBlockPos extends ChunkAwareBlockCollisionSweeper {
    public ChunkAwareBlockCollisionSweeperBlockPos(BlockGetter level, @Nullable Entity entity, AABB box) {
        super(level, entity, box);
    }

    /** The next cell whose block meets the box, or null when there is none left; corner cells are skipped. */
    public BlockPos.@Nullable MutableBlockPos computeNext() {
        while (nextCell()) {
            int distance = distance();
            if (distance < 3 && shapeMeetingBox(distance) != null) return pos;
        }
        return null;
    }
}
