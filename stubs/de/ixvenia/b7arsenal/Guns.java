package de.ixvenia.b7arsenal;

import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.ixvenia.b7arsenal.api.event.BulletEvents;
import de.ixvenia.dtccore.api.BlockHitApi;
import de.ixvenia.dtccore.api.BlockHpApi;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for b7_arsenal's guns: a bullet meets a block where b7_core's ballistic shape of the
 * block holds the point it flies at; then it posts {@link BulletEvents.HitBlock} with its block
 * damage, and unless a listener cancels it, the damage the listeners leave goes to the block
 * through b7_core's block hits. Without b7_core a bullet meets every block it flies at and posts
 * the event; no block HP takes the damage.
 */
public final class Guns {
    /** The block damage of a bullet. */
    public static final float BLOCK_DAMAGE = 6f;

    private Guns() {}

    /** The player's bullet flies at the point of the block at the position. Returns the posted event, or null when it passed. */
    public static BulletEvents.@Nullable HitBlock fire(ServerPlayer shooter, BlockPos pos, Vec3 point) {
        ServerLevel level = shooter.level();
        boolean core = ModList.get().isLoaded("b7_core");
        if (core && !BlockHpApi.meets(level, pos, point)) return null;
        BulletEvents.HitBlock hit = NeoForge.EVENT_BUS.post(
                new BulletEvents.HitBlock(new BulletEvents.Bullet(shooter), pos, level.getBlockState(pos), BLOCK_DAMAGE));
        if (core && !hit.isCanceled() && hit.blockDamage > 0) {
            BlockHitApi.hit(level, pos, BlockHpApi.DamageKind.PROJECTILE, hit.blockDamage, shooter, null);
        }
        return hit;
    }
}
