package com.dtc.immersiveloot;

import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for DTC Immersive Loot's damage locks: the blocks in the tag {@code b7_loot:damage_locked}
 * stay locked until a player picks the lock with b7_survival's lockpick. Picking takes
 * {@value #PICK_TICKS} ticks with the pick in the main hand; then one time in four the pick breaks,
 * otherwise the lock opens for the block standing there.
 */
public final class FurnitureDamageLocks {
    private static final TagKey<Block> DAMAGE_LOCKED = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("b7_loot", "damage_locked"));
    private static final Identifier LOCKPICK = Identifier.fromNamespaceAndPath("b7_survival", "lockpick");
    private static final int PICK_TICKS = 40;

    private record Lock(ResourceKey<Level> dimension, long pos, Block block) {
    }

    private record Attempt(ServerPlayer player, Lock lock, long end) {
    }

    private static final Set<Lock> UNLOCKED = new HashSet<>();
    /** The lock each player is picking. */
    private static final Map<UUID, Attempt> PICKING = new LinkedHashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, FurnitureDamageLocks::tick);
    }

    private FurnitureDamageLocks() {
    }

    private static Lock lock(ServerLevel level, BlockPos pos) {
        return new Lock(level.dimension(), pos.asLong(), level.getBlockState(pos).getBlock());
    }

    /** Whether blocks with this id ({@code namespace:path}) are locked. */
    public static boolean isDamageLockedBlock(String id) {
        Identifier key = Identifier.parse(id);
        return BuiltInRegistries.BLOCK.containsKey(key) && BuiltInRegistries.BLOCK.getValue(key).defaultBlockState().is(DAMAGE_LOCKED);
    }

    /** Whether the lock of the block at the position has been picked open. */
    public static boolean unlocked(ServerLevel level, BlockPos pos) {
        return UNLOCKED.contains(lock(level, pos));
    }

    /**
     * Whether the block's lock keeps the player out. The player is told so; with a lockpick in the
     * main hand he starts picking it (or goes on with it).
     */
    public static boolean holds(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!isDamageLockedBlock(BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString()) || unlocked(level, pos)) {
            return false;
        }
        if (!holdsPick(player)) {
            player.sendOverlayMessage(Component.literal("Locked: a lockpick could open it"));
        } else if (PICKING.putIfAbsent(player.getUUID(), new Attempt(player, lock(level, pos), level.getGameTime() + PICK_TICKS)) == null) {
            player.sendOverlayMessage(Component.literal("Picking the lock..."));
        }
        return true;
    }

    private static boolean holdsPick(ServerPlayer player) {
        return LOCKPICK.equals(BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()));
    }

    /** Ends each attempt whose time is up: the pick breaks or the lock opens. Letting go of the pick stops it. */
    private static void tick(ServerTickEvent.Post event) {
        Iterator<Attempt> attempts = PICKING.values().iterator();
        while (attempts.hasNext()) {
            Attempt attempt = attempts.next();
            ServerPlayer player = attempt.player();
            if (player.isRemoved() || !holdsPick(player)) {
                attempts.remove();
            } else if (player.level().getGameTime() >= attempt.end()) {
                attempts.remove();
                if (player.level().getRandom().nextInt(4) == 0) {
                    player.getMainHandItem().shrink(1);
                    player.sendOverlayMessage(Component.literal("The lockpick broke"));
                } else {
                    UNLOCKED.add(attempt.lock());
                    player.sendOverlayMessage(Component.literal("The lock is open"));
                }
            }
        }
    }
}
