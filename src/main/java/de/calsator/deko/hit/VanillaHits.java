/*
 * Turns three server-side event sources (block left clicks, projectile impacts on blocks,
 * explosion detonations) into calls to HitRouter.hit, each with a direction vector and a blast
 * flag. register attaches the listeners to the game event bus and also clears the router's
 * remembered hit times when the server stops. Each handler reads the current block state and skips
 * blocks that cannot react before calling the router.
 */
package de.calsator.deko.hit;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.ProjectileImpactEvent;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.level.ExplosionEvent;
import de.calsator.neofab.neoforge.event.server.ServerStoppedEvent;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Vanilla hit sources: left click, projectile, explosion. The hit itself is
 * decided in {@link HitRouter#hit(ServerLevel, BlockPos, BlockState, ServerPlayer, Vec3, boolean)}.
 */
final class VanillaHits {

    private VanillaHits() {
    }

    static void register() {
        IEventBus bus = NeoForge.EVENT_BUS;
        Bruecke.addListener(bus, EventPriority.HIGH, VanillaHits::leftClick, PlayerInteractEvent.LeftClickBlock.class);
        Bruecke.addListener(bus, EventPriority.HIGH, VanillaHits::projectile, ProjectileImpactEvent.class);
        // At LOW priority this runs after higher-priority Detonate listeners, which may already
        // have changed the affected block list.
        Bruecke.addListener(bus, EventPriority.LOW, VanillaHits::blast, ExplosionEvent.Detonate.class);
        // Clearing here keeps hit times from a stopped server from absorbing hits after the next
        // start.
        bus.addListener(ServerStoppedEvent.class, event -> HitRouter.clear());
    }

    /** Left click. Creative and spectator players are ignored. */
    private static void leftClick(PlayerInteractEvent.LeftClickBlock event) {
        // Only the START action on the server side is handled; other actions of the same click are
        // ignored.
        if (event.getLevel().isClientSide() || event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative() || player.isSpectator()) return;
        ServerLevel level = player.level();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!HitRouter.isReactive(state)) return;
        // The look angle serves as the impulse. A hit absorbed within the grace window also
        // returns true, so that click is cancelled too.
        if (HitRouter.hit(level, pos, state, player, player.getLookAngle(), false))
            event.setCanceled(true); // the hit consumes the click
    }

    /** Projectile impact on a block. */
    private static void projectile(ProjectileImpactEvent event) {
        if (!(event.getProjectile().level() instanceof ServerLevel level)) return;
        HitResult hit = event.getRayTraceResult();
        if (hit.getType() != HitResult.Type.BLOCK || !(hit instanceof BlockHitResult blockHit)) return;
        BlockPos pos = blockHit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!HitRouter.isReactive(state)) return;
        // Only a player owner becomes the actor; other shooters pass null. The projectile's motion
        // serves as the impulse.
        ServerPlayer actor = event.getProjectile().getOwner() instanceof ServerPlayer player ? player : null;
        HitRouter.hit(level, pos, state, actor, event.getProjectile().getDeltaMovement(), false);
    }

    /** Explosions: first the affected blocks, then every remaining machine
     * within twice the radius (at least 2.5 blocks) of the center. */
    private static void blast(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Vec3 center = event.getExplosion().center();
        Set<BlockPos> handled = new HashSet<>();
        for (BlockPos pos : event.getAffectedBlocks()) {
            BlockState state = level.getBlockState(pos);
            if (!GlassBreak.machineIntact(state)) continue;
            // Recording the affected blocks keeps the sphere scan below from hitting them a second
            // time.
            handled.add(pos.immutable());
            Vec3 impulse = Vec3.atCenterOf(pos).subtract(center);
            // The impulse points outward from the center; a block centered within 0.01 of the
            // center passes null instead.
            HitRouter.hit(level, pos, state, null, impulse.lengthSqr() > 1.0E-4 ? impulse : null, true);
        }
        // scan the sphere around the center for blocks not in the affected list
        double max = Math.max(2.5, event.getExplosion().radius() * 2.0);
        // With radius 4, max is 8 and span 8, so a 17-block cube is scanned; radius 1 gives max
        // 2.5 and span 3.
        int span = (int) Math.ceil(max);
        BlockPos origin = BlockPos.containing(center);
        // betweenClosed reuses one mutable position per iteration, hence the immutable copies
        // below.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-span, -span, -span), origin.offset(span, span, span))) {
            if (Vec3.atCenterOf(pos).distanceToSqr(center) > max * max) continue;
            BlockState state = level.getBlockState(pos);
            // add returns false for positions already handled by the first loop.
            if (!GlassBreak.machineIntact(state) || !handled.add(pos.immutable())) continue;
            Vec3 impulse = Vec3.atCenterOf(pos).subtract(center);
            HitRouter.hit(level, pos.immutable(), state, null, impulse.lengthSqr() > 1.0E-4 ? impulse : null, true);
        }
    }
}
