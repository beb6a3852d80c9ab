/*
 * Listens at high priority for Block 7 Arsenal bullet block hits and passes them to HitRouter.
 * When HitRouter reports a hit as handled, the bullet's damage to the block and its default
 * effects are switched off, so it does not also go through the normal bullet handling.
 */
package de.calsator.deko.hit;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.ixvenia.b7arsenal.api.event.BulletEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

final class ArsenalHitsLinked {
    private ArsenalHitsLinked() {
    }

    static void register() {
        final IEventBus bus = NeoForge.EVENT_BUS;
        Bruecke.addListener(bus, EventPriority.HIGH, ArsenalHitsLinked::onHit, BulletEvents.HitBlock.class);
    }

    private static void onHit(final BulletEvents.HitBlock event) {
        // Hits already canceled by another listener, or on blocks HitRouter does not react to, are
        // left alone.
        if (event.isCanceled() || !HitRouter.isReactive(event.state())) {
            return;
        }
        final LivingEntity shooter = event.bullet().shooter();
        // Bullets without a shooter, and shooters outside a server level, end here.
        if (shooter == null || !(shooter.level() instanceof ServerLevel level)) {
            return;
        }
        // Non-player shooters still count, with a null player; the shooter's look vector serves as
        // the shot direction, and the flag CoreHits sets only for explosions is false.
        final boolean handled = HitRouter.hit(
            level, event.pos(), event.state(),
            shooter instanceof ServerPlayer player ? player : null,
            shooter.getLookAngle(), false
        );
        if (handled) {
            // the hit was handled here: no block damage and no default bullet effects
            event.blockDamage = 0f;
            event.applyDefaultEffects = false;
        }
    }
}
