/*
 * Re-slices garage door cells as their chunks load on the server, spreading the work over ticks.
 * onChunkLoad scans each section whose palette may hold a GarageDoorBlock and adds every door
 * position to its dimension's queue in QUEUE. After each server tick, onTick drains up to PER_TICK
 * entries per dimension, recomputes the flags with slice and writes only states that changed.
 * Entries whose chunk is no longer loaded are dropped, and entries for which B7Voll.bereit returns
 * false go back to the tail.
 */
package de.ixvenia.dtcfurniture.macaw;

import de.calsator.neofab.bus.api.SubscribeEvent;
import de.calsator.neofab.fml.common.EventBusSubscriber;
import de.calsator.neofab.neoforge.event.level.ChunkEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

@EventBusSubscriber(modid = "b7_furniture")
public final class GarageSlices {

    /**
     * A queued door position and the number of times it has been sent back to the queue.
     */
    private record Pending(BlockPos pos, int tries) { }

    /**
     * One queue per dimension, created the first time a loaded chunk holds a door and never
     * removed.
     */
    private static final Map<ResourceKey<Level>, Queue<Pending>> QUEUE = new ConcurrentHashMap<>();
    /**
     * Caps the entries taken per dimension per tick; for example, 5000 queued entries take three
     * ticks (2048, 2048, 904) if none go back.
     */
    private static final int PER_TICK = 2048;
    private static final int MAX_TRIES = 400;

    private GarageSlices() { }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        LevelChunkSection[] sections = chunk.getSections();
        Queue<Pending> queue = null;
        for (int s = 0; s < sections.length; s++) {
            LevelChunkSection section = sections[s];
            // maybeHas checks only the palette and can report a block that is no longer placed, so
            // each block is still tested below.
            if (section == null || section.hasOnlyAir()) continue;
            if (!section.getStates().maybeHas(
                    state -> state.getBlock() instanceof GarageDoorBlock)) continue;
            // Converts the section index to world Y; for example, section Y 4 starts at block Y
            // 64.
            int baseY = SectionPos.sectionToBlockCoord(
                chunk.getSectionYFromSectionIndex(s));
            int baseX = chunk.getPos().getMinBlockX();
            int baseZ = chunk.getPos().getMinBlockZ();
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (!(section.getBlockState(x, y, z).getBlock() instanceof GarageDoorBlock)) {
                            continue;
                        }
                        // Created lazily, so a chunk without doors adds no empty queue.
                        if (queue == null) {
                            queue = QUEUE.computeIfAbsent(level.dimension(),
                                key -> new ConcurrentLinkedQueue<>());
                        }
                        queue.add(new Pending(new BlockPos(baseX + x, baseY + y, baseZ + z), 0));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (QUEUE.isEmpty()) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            Queue<Pending> queue = QUEUE.get(level.dimension());
            if (queue == null) continue;
            // The size is read before polling, so entries sent back during this pass wait for a
            // later tick instead of cycling within this one.
            int count = queue.size();
            for (int i = 0; i < Math.min(count, PER_TICK); i++) {
                Pending pending = queue.poll();
                if (pending == null) break;
                if (!level.hasChunkAt(pending.pos())) continue;
                if (!B7Voll.bereit(level, pending.pos())) {
                    if (pending.tries() < Integer.MAX_VALUE) {
                        queue.add(new Pending(pending.pos(), pending.tries() + 1));
                    }
                    continue;
                }
                BlockState state = level.getBlockState(pending.pos());
                if (state.getBlock() instanceof GarageDoorBlock garage) {
                    BlockState sliced = garage.slice(level, pending.pos(), state);
                    // Block states are shared instances, so an identity check shows whether slice
                    // changed anything. UPDATE_KNOWN_SHAPE skips neighbour shape updates, so the
                    // write does not set off re-slicing of the neighbouring cells.
                    if (sliced != state) {
                        level.setBlock(pending.pos(), sliced,
                            Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
        }
    }

    /**
     * True only when the chunks holding all four horizontal neighbours are loaded.
     */
    private static boolean neighboursLoaded(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!level.hasChunkAt(pos.relative(direction))) return false;
        }
        return true;
    }

    /**
     * Counts the entries across all dimensions; ConcurrentLinkedQueue.size walks each queue, so
     * the cost grows with the backlog.
     */
    public static int pending() {
        int total = 0;
        for (Queue<Pending> queue : QUEUE.values()) total += queue.size();
        return total;
    }
}
