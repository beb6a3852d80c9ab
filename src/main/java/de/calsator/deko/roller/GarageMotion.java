/*
 * Animates multi-row garage doors on the server, flipping one horizontal row of door cells at a
 * time. A main-hand right-click on a door cell is refused if RollerLock reports the door sealed.
 * Otherwise, with an empty hand or item use denied, the click toggles the door. start stores a Job
 * in the shared JOBS map and flips the first row at once. onTick flips each further row when the
 * job's wait runs out, and step drops the job after its last row. Opening runs bottom row first
 * and closing top row first. On server stop, pending jobs are stepped to the end.
 */
package de.calsator.deko.roller;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.server.ServerStoppingEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;
import de.ixvenia.dtcfurniture.macaw.GarageDoorBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.slf4j.Logger;

@Mod("b7_furniture")
public final class GarageMotion {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Ticks between two rows. It is volatile, so a write from another thread is seen by the tick
     * handler. step clamps it to at least 1, so 0 or a negative value behaves as 1.
     */
    public static volatile int stepTicks = 3;

    /**
     * Progress of one door animation: rows in the order they will be flipped, the target OPEN
     * value, next as the index of the row to flip next, and wait as the ticks left before that.
     */
    private static final class Job {
        final ResourceKey<Level> dim;
        final List<List<BlockPos>> rows;
        final boolean open;
        int next;
        int wait;

        Job(ResourceKey<Level> dim, List<List<BlockPos>> rows, boolean open) {
            this.dim = dim;
            this.rows = rows;
            this.open = open;
        }
    }

    /**
     * One entry per moving door, keyed by key(). It is a plain HashMap; step removes an entry
     * after its last row, onTick when the dimension is gone, and onStopping clears it.
     */
    private static final Map<String, Job> JOBS = new HashMap<>();

    /**
     * Registers the right-click, post-tick and server-stopping listeners on the game bus, and
     * hands the mod bus to RollerLock.
     */
    public GarageMotion(IEventBus bus) {
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.LOW, GarageMotion::onUse,
                PlayerInteractEvent.RightClickBlock.class);
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, GarageMotion::onTick);
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, GarageMotion::onStopping);
        RollerLock.register(bus);
    }

    private static String key(ResourceKey<Level> dim, BlockPos master) {
        // The packed long makes the master unique within a dimension, and the dimension prefix
        // keeps equal positions in different dimensions apart.
        return dim.identifier() + "@" + master.asLong();
    }

    private static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // Client-side events fall through, so the animation and JOBS only ever run on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (event.isCanceled() || event.getUseBlock() == net.minecraft.util.TriState.FALSE) return;
        // Right-click events fire once per hand, so ignoring the off hand keeps one click from
        // toggling twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        BlockState state = level.getBlockState(event.getPos());
        if (!(state.getBlock() instanceof GarageDoorBlock)) return;
        List<BlockPos> cells = GarageDoorBlock.cells(level, event.getPos(), state);
        if (cells.isEmpty()) return;
        BlockPos master = RollerLock.garageMaster(cells);
        // The seal check comes before the held-item check, so a locked door refuses even when the
        // player holds an item.
        if (RollerLock.isSealed(level, master)) {
            RollerLock.refused(level, event.getEntity(), event.getPos());
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS_SERVER);
            return;
        }
        // Holding an item with item use allowed leaves the event untouched, so normal item
        // handling proceeds.
        if (event.getUseItem() != net.minecraft.util.TriState.FALSE
                && !event.getEntity().getMainHandItem().isEmpty()) return;
        // Single-row doors are not animated and the event is not cancelled, so default handling
        // takes place.
        if (byRow(cells).size() < 2) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS_SERVER);
        // The target is the opposite of the clicked cell's OPEN value.
        start(level, cells, master, !state.getValue(GarageDoorBlock.OPEN));
    }

    /**
     * Groups cells by Y in ascending order. For example, cells at y 64, 64 and 65 give {64: [a,
     * b], 65: [c]}, which is two rows and so animated.
     */
    private static TreeMap<Integer, List<BlockPos>> byRow(List<BlockPos> cells) {
        TreeMap<Integer, List<BlockPos>> rows = new TreeMap<>();
        for (BlockPos cell : cells) {
            rows.computeIfAbsent(cell.getY(), k -> new ArrayList<>()).add(cell);
        }
        return rows;
    }

    /**
     * True while a job for that master exists in the level's dimension, including the ticks
     * between rows.
     */
    public static boolean busy(ServerLevel level, BlockPos master) {
        return JOBS.containsKey(key(level.dimension(), master));
    }

    /**
     * Forces a door closed. A single-row door is closed directly through setOpen with the player;
     * a larger one starts a closing job. cells must not be empty: with zero rows, cells.get(0)
     * would throw.
     */
    public static void close(ServerLevel level, List<BlockPos> cells, Player player) {
        BlockPos master = RollerLock.garageMaster(cells);
        if (byRow(cells).size() < 2) {
            BlockState state = level.getBlockState(cells.get(0));
            if (state.getBlock() instanceof GarageDoorBlock gate) {
                gate.setOpen(level, cells.get(0), state, false, player);
            }
            return;
        }
        start(level, cells, master, false);
    }

    private static void start(ServerLevel level, List<BlockPos> cells, BlockPos master, boolean open) {
        String key = key(level.dimension(), master);
        // A press during a running animation is ignored, even when it asks for the other
        // direction.
        if (JOBS.containsKey(key)) return;
        List<List<BlockPos>> rows = new ArrayList<>(byRow(cells).values());
        // TreeMap values are in ascending Y, so reversing makes closing start at the top row.
        if (!open) Collections.reverse(rows);
        Job job = new Job(level.dimension(), rows, open);
        JOBS.put(key, job);
        LOG.info("B7GM press {} rows={} cells={} master={}", open ? "open" : "close", rows.size(),
                cells.size(), master.toShortString());
        // rows has at least one row here because both callers require two or more.
        level.playSound(null, rows.get(0).get(0), open ? SoundEvents.CHAIN_PLACE : SoundEvents.CHAIN_BREAK,
                SoundSource.BLOCKS, 0.7F, 0.7F);
        // The first row flips in the same tick as the press; onTick plays the remaining rows.
        step(level, job, key);
    }

    private static boolean step(ServerLevel level, Job job, String key) {
        // Post-increment: the row at next is flipped and next then points past it, so next ==
        // rows.size() marks the end.
        List<BlockPos> row = job.rows.get(job.next++);
        for (BlockPos pos : row) {
            BlockState s = level.getBlockState(pos);
            // Cells no longer holding a door, or already in the target state, are skipped, so a
            // cell broken mid-animation is left alone.
            if (s.getBlock() instanceof GarageDoorBlock && s.getValue(GarageDoorBlock.OPEN) != job.open) {
                level.setBlock(pos, s.setValue(GarageDoorBlock.OPEN, job.open), Block.UPDATE_ALL);
            }
        }
        // With stepTicks 3, onTick decrements wait to 2, then 1, then 0 and steps on the third
        // tick.
        job.wait = Math.max(1, stepTicks);
        if (job.next < job.rows.size()) return false;
        // The closing sound and game event come from the first cell of the last row flipped.
        BlockPos at = row.get(0);
        level.playSound(null, at, job.open ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.BLOCKS, 0.55F, 0.8F);
        level.gameEvent(null, job.open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, at);
        JOBS.remove(key);
        LOG.info("B7GM done {}", job.open ? "open" : "close");
        return true;
    }

    private static void onTick(ServerTickEvent.Post event) {
        if (JOBS.isEmpty()) return;
        // Iterates a copy because step and the missing-dimension case remove entries during the
        // loop.
        for (Map.Entry<String, Job> entry : new ArrayList<>(JOBS.entrySet())) {
            Job job = entry.getValue();
            ServerLevel level = event.getServer().getLevel(job.dim);
            // If the dimension is no longer loaded, the job is dropped and its rows stay as they
            // are.
            if (level == null) {
                JOBS.remove(entry.getKey());
                continue;
            }
            // Pre-decrement: a job steps on the tick that brings wait to zero.
            if (--job.wait > 0) continue;
            step(level, job, entry.getKey());
        }
    }

    private static void onStopping(ServerStoppingEvent event) {
        for (Map.Entry<String, Job> entry : new ArrayList<>(JOBS.entrySet())) {
            Job job = entry.getValue();
            ServerLevel level = event.getServer().getLevel(job.dim);
            // Each step advances next and the last one removes the key, so this loop ends after
            // the remaining rows. wait is ignored here.
            while (level != null && JOBS.containsKey(entry.getKey())) {
                step(level, job, entry.getKey());
            }
        }
        JOBS.clear();
    }
}
