package de.calsator.deko.hit;

import de.calsator.deko.machine.MachineBlock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Routes hits on decor blocks: glass parts shatter, cash registers open their
 * drawers. A second hit on the same anchor within {@value #GRACE_TICKS} ticks
 * is absorbed.
 */
public final class HitRouter {

    /** Block tag of cash registers. */
    public static final TagKey<Block> REGISTERS = TagKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("b7_furniture", "cash_registers"));

    /** a second hit within this many ticks is absorbed */
    static final long GRACE_TICKS = 15L;

    /** Registers known by id in addition to the {@link #REGISTERS} tag. */
    private static final String[] IDS = {
            "b7_decor:cashregister",
            "b7_ruins:cash_register",
            "b7_ruins:checkout_counter",
            "b7_furniture:markt_checkout",
            "b7_butcher:cash_register"
    };

    /** Server game time of the last reaction per anchor position and dimension. */
    private static final Map<Long, Long> OPENED = new HashMap<>();

    /**
     * Built lazily on first use. Ids not present in the block registry are skipped.
     */
    private static volatile Set<Block> byId;

    private HitRouter() {
    }

    public static boolean isRegister(BlockState state) {
        Set<Block> set = byId;
        if (set == null) {
            set = new HashSet<>();
            for (String id : IDS) BuiltInRegistries.BLOCK.getOptional(Identifier.parse(id)).ifPresent(set::add);
            byId = set;
        }
        // A block counts as a register if it is listed by id or carries the tag.
        return set.contains(state.getBlock()) || state.is(REGISTERS);
    }

    /** Whether a hit on this block can have any effect. */
    public static boolean isReactive(BlockState state) {
        return GlassBreak.hasGlass(state) || isRegister(state);
    }

    /**
     * @return whether the hit was consumed
     */
    public static boolean hit(ServerLevel level, BlockPos pos, BlockState state, @Nullable ServerPlayer player) {
        return hit(level, pos, state, player, null, false);
    }

    /**
     * @param impulse direction of the hit, may be null
     * @param blast   true for explosions
     * @return whether the hit was consumed
     */
    public static boolean hit(ServerLevel level, BlockPos pos, BlockState state, @Nullable ServerPlayer player, @Nullable Vec3 impulse, boolean blast) {
        // Glass is checked first, so a block with glass never takes the register path.
        if (GlassBreak.hasGlass(state)) return glass(level, pos, state, player, impulse, blast);
        if (!isRegister(state)) return false;

        long gameTime = level.getGameTime();
        // Multi-block machines are keyed by their anchor.
        long key = (state.getBlock() instanceof MachineBlock machine ? machine.anchorOf(pos, state) : pos).asLong()
                * 31L + level.dimension().identifier().hashCode();
        // The key mixes the packed anchor with the dimension id hash, e.g. packed 10 and hash 5
        // give 10 * 31 + 5 = 315.
        Long last = OPENED.get(key);
        // Only a stored time from 0 to 15 ticks ago absorbs the hit. A stored time in the future
        // does not.
        if (last != null && gameTime - last >= 0 && gameTime - last <= GRACE_TICKS) return true;

        // Drawers that are already open leave the hit unconsumed, so the click goes on as normal.
        if (!Drawers.closed(level, pos, state)) return false;
        if (!Drawers.open(level, pos, state, player)) return false;

        remember(key, gameTime);
        return true;
    }

    private static boolean glass(ServerLevel level, BlockPos pos, BlockState state, @Nullable ServerPlayer player, @Nullable Vec3 impulse, boolean blast) {
        long gameTime = level.getGameTime();
        long key = (state.getBlock() instanceof MachineBlock machine ? machine.anchorOf(pos, state) : pos).asLong()
                * 31L + level.dimension().identifier().hashCode();
        Long last = OPENED.get(key);
        // A repeat hit within the grace window, on glass that is already broken, is absorbed.
        if (last != null && gameTime - last >= 0 && gameTime - last <= GRACE_TICKS && !GlassBreak.intact(level.getBlockState(pos))) {
            // Blasts never report a hit as consumed.
            return !blast;
        }
        // Glass that is already broken and outside the grace window is ignored.
        if (!GlassBreak.intact(state)) return false;

        if (!GlassBreak.shatter(level, pos, state, player, impulse, blast)) return false;
        remember(key, gameTime);
        return !blast;
    }

    private static void remember(long key, long gameTime) {
        // Pruning starts only past 64 entries. It drops entries more than 45 ticks (3 * 15) from
        // now.
        if (OPENED.size() > 64)
            OPENED.values().removeIf(opened -> Math.abs(gameTime - opened) > GRACE_TICKS * 3);
        OPENED.put(key, gameTime);
    }

    /** Reads the running counters. */
    public static long lampBreaks() {
        return LampHits.lampBreaks;
    }

    public static long glassBreaks() {
        return GlassBreak.breaks;
    }

    public static long decorGlassBreaks() {
        return GlassBreak.decorBreaks;
    }

    public static void clear() {
        // Called on server stop so game times from a previous world do not absorb hits.
        OPENED.clear();
    }
}
