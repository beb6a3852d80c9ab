package de.calsator.deko.bunker;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Block picking for bunker doors whose outlines reach beyond their own cell.
 *
 * A ray normally only tests the outline of each cell it passes through, so outline parts that stick out
 * into neighbouring cells can't be aimed at. This class re-checks a player's outline pick against the
 * door outlines of the cells around the ray and keeps whichever hit is nearer.
 */
public final class BunkerDoorPick {
    private BunkerDoorPick() {
    }

    /**
     * Re-aims a player's outline pick at nearby bunker door outlines; every other pick is returned unchanged.
     */
    public static BlockHitResult refine(BlockGetter level, ClipContext clip, ClipContext.Block blockMode, CollisionContext collisionContext, BlockHitResult hit) {
        if (!(level instanceof Level world) || !playerOutline(blockMode, collisionContext)) {
            return hit;
        }
        Vec3 from = clip.getFrom();
        // When the pick missed, the probe runs to the end of the clip. When it hit, only the
        // stretch up to the hit is probed, since a door hit further along could never be nearer.
        Vec3 to = hit.getType() == HitResult.Type.MISS ? clip.getTo() : hit.getLocation();
        // Only a loaded cell answers the probe: the re-aim never forces a chunk to load.
        BlockHitResult overhang = overhangHit(from, to, pos -> {
            BlockState state = loadedState(world, pos);
            return state != null && state.getBlock() instanceof BunkerDoorBlock ? clip.getBlockShape(state, world, pos) : null;
        });
        return nearer(from, hit, overhang);
    }

    /** True for an outline pick made by a player. */
    public static boolean playerOutline(ClipContext.Block block, CollisionContext context) {
        return block == ClipContext.Block.OUTLINE
                && context instanceof EntityCollisionContext entity
                && entity.getEntity() instanceof Player;
    }

    /**
     * Offsets probed around each cell the ray passes: the same layer and the layer below, without the cell itself.
     */
    private static final int[][] REACH = reach();

    private static int[][] reach() {
        // 17 offsets: 3x3 in the ray's own layer plus 3x3 in the layer below, minus the zero
        // offset.
        int[][] reach = new int[17][];
        int i = 0;
        for (int dy = 0; dy >= -1; dy--) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dy != 0 || dz != 0) {
                        reach[i++] = new int[] {dx, dy, dz};
                    }
                }
            }
        }
        return reach;
    }

    /**
     * The nearest outline hit of the ray among the cells around its path.
     *
     * <p>{@code outlineOf} resolves a cell to the outline it would be picked against, or {@code null} to skip it.
     */
    public static @Nullable BlockHitResult overhangHit(Vec3 from, Vec3 to, Outlines outlineOf) {
        // Neighbouring steps share cells; each cell is probed only once.
        HashSet<Long> seen = new HashSet<>();
        BlockHitResult[] best = {null};
        double[] bestDistance = {Double.MAX_VALUE};
        // The visitor always returns null, so the walk never stops early and every cell on the
        // path is visited. The context argument and the miss result go unused.
        BlockGetter.traverseBlocks(from, to, Boolean.TRUE, (blockGetter, pos) -> {
            for (int[] d : REACH) {
                // Neighbour cells come from each visited cell plus an offset, so a door part
                // sticking into the path from the side or from below gets tested.
                BlockPos cell = new BlockPos(pos.getX() + d[0], pos.getY() + d[1], pos.getZ() + d[2]);
                if (!seen.add(cell.asLong())) {
                    continue;
                }
                VoxelShape shape = outlineOf.at(cell);
                if (shape == null || shape.isEmpty()) {
                    continue;
                }
                // The outline is placed at its own cell, so boxes reaching outside 0..1 catch rays
                // that only pass through neighbouring cells.
                BlockHitResult res = shape.clip(from, to, cell);
                if (res == null) {
                    continue;
                }
                // Squared distances keep the same order without a square root.
                double distance = from.distanceToSqr(res.getLocation());
                // Strict less-than keeps the first of equally near hits.
                if (distance < bestDistance[0]) {
                    bestDistance[0] = distance;
                    best[0] = res;
                }
            }
            return null;
        }, unused -> null);
        return best[0];
    }

    /** The nearer of two picks -- ties stay with {@code current}. A pick that has nowhere to go ({@code MISS}) yields to any block. */
    public static BlockHitResult nearer(Vec3 from, BlockHitResult current, @Nullable BlockHitResult candidate) {
        if (candidate == null) {
            return current;
        }
        // A MISS location is just the ray's end and not a block, so any real candidate replaces
        // it.
        if (current.getType() == HitResult.Type.MISS) {
            return candidate;
        }
        return from.distanceToSqr(candidate.getLocation()) < from.distanceToSqr(current.getLocation()) ? candidate : current;
    }

    /** The loaded block state at {@code pos}, or {@code null} while its chunk is not loaded yet. */
    static @Nullable BlockState loadedState(Level level, BlockPos pos) {
        // getChunkNow returns null for a chunk that is not loaded instead of loading it.
        LevelChunk chunk = level.getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        return chunk == null ? null : chunk.getBlockState(pos);
    }

    /** Answers the outline a grid cell would be picked against -- or {@code null} for a cell the probe should skip. */
    @FunctionalInterface
    public interface Outlines {
        @Nullable VoxelShape at(BlockPos cell);
    }
}
