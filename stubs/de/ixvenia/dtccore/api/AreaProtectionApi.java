package de.ixvenia.dtccore.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for b7_core's area protection: it answers from the level's own protection, which
 * guards blocks against players (the spawn protection); other entities and hits without one are
 * never denied.
 */
public final class AreaProtectionApi {
    private AreaProtectionApi() {}

    /** What an entity would do to a block. */
    public enum Operation {
        DAMAGE
    }

    /** Whether the level's protection denies the entity the operation on the block. */
    public static boolean isDenied(ServerLevel level, BlockPos pos, Operation operation, @Nullable Entity entity) {
        return entity instanceof Player player
                && (!level.mayInteract(player, pos) || level.getServer().isUnderSpawnProtection(level, pos, player));
    }
}
