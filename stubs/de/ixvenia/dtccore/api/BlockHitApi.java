package de.ixvenia.dtccore.api;

import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.ProjectileImpactEvent;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.level.ExplosionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for b7_core's block hit API. Once b7_core is installed ({@link #install}), the game's
 * block hits reach it first: a player's left click (MELEE, 1 HP, a bare hand's damage), a
 * projectile's impact (PROJECTILE; an arrow carries no block damage), each block an explosion
 * breaks (EXPLOSION, the game's explosion damage at the block's distance) and the bullets
 * b7_arsenal hands on. A hit is told to the listeners in the order they registered; when one takes
 * it over, it ends there (a left click is then cancelled). Otherwise a block registered for block
 * HP takes the damage through {@link BlockHpApi} unless the area protection denies it; such blocks
 * are not broken by explosions, only damaged.
 */
public final class BlockHitApi {
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();
    private static boolean installed;

    private BlockHitApi() {}

    /** Hears the block hits; answers whether it took the hit over. */
    public interface Listener {
        boolean onHit(ServerLevel level, BlockPos pos, BlockState state, BlockHpApi.DamageKind kind,
                @Nullable ServerPlayer player, @Nullable Entity directAttacker);
    }

    public static void register(Listener listener) {
        LISTENERS.add(listener);
    }

    /** b7_core joins the game: it hears the left clicks, projectile impacts and explosions before the other mods. */
    public static void install() {
        installed = true;
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, PlayerInteractEvent.LeftClickBlock.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player
                    && hit(player.level(), event.getPos(), BlockHpApi.DamageKind.MELEE, 1, player, player)) {
                event.setCanceled(true);
            }
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ProjectileImpactEvent.class, event -> {
            if (event.getProjectile().level() instanceof ServerLevel level && event.getRayTraceResult() instanceof BlockHitResult block
                    && block.getType() == HitResult.Type.BLOCK) {
                hit(level, block.getBlockPos(), BlockHpApi.DamageKind.PROJECTILE, 0,
                        event.getProjectile().getOwner() instanceof ServerPlayer owner ? owner : null, event.getProjectile());
            }
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ExplosionEvent.Detonate.class, event -> {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            Vec3 centre = event.getExplosion().center();
            double diameter = event.getExplosion().radius() * 2.0;
            for (BlockPos pos : List.copyOf(event.getAffectedBlocks())) {
                if (BlockHpApi.registered(level.getBlockState(pos))) event.getAffectedBlocks().remove(pos);
                double impact = 1 - Math.sqrt(Vec3.atCenterOf(pos).distanceToSqr(centre)) / diameter;
                hit(level, pos, BlockHpApi.DamageKind.EXPLOSION, (impact * impact + impact) / 2 * 7 * diameter + 1, null, null);
            }
        });
    }

    /**
     * A hit with that damage on the block at the position; returns whether a listener took it over.
     * Nothing happens before b7_core is installed, or on air.
     */
    public static boolean hit(ServerLevel level, BlockPos pos, BlockHpApi.DamageKind kind, double damage,
            @Nullable ServerPlayer player, @Nullable Entity directAttacker) {
        BlockState state = level.getBlockState(pos);
        if (!installed || state.isAir()) return false;
        for (Listener listener : LISTENERS) {
            if (listener.onHit(level, pos, state, kind, player, directAttacker)) return true;
        }
        Entity source = directAttacker != null ? directAttacker : player;
        if (damage > 0 && BlockHpApi.registered(state) && !AreaProtectionApi.isDenied(level, pos, AreaProtectionApi.Operation.DAMAGE, source)) {
            BlockHpApi.damage(level, pos, damage, 1.0, kind, source);
        }
        return false;
    }
}
