package de.ixvenia.dtccore.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for b7_core's area protection: it answers from the level's own protection
 * ({@code mayInteract}, which guards the spawn against players); hits without an entity are never
 * denied.
 */
public final class AreaProtectionApi {
    private AreaProtectionApi() {}

    /** What an entity would do to a block. */
    public enum Operation {
        DAMAGE
    }

    /** Whether the level's protection denies the entity the operation on the block. */
    public static boolean isDenied(ServerLevel level, BlockPos pos, Operation operation, @Nullable Entity entity) {
        return entity != null && !level.mayInteract(entity, pos);
    }
}
