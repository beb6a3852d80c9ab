package de.ixvenia.dtcruinwerk.client;

import de.ixvenia.dtcruinwerk.RuinwerkBlock;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Picking for compartment parts that stick out of their block's cell: the vanilla pick
 * only tests the cells along the ray, so such parts are found by also testing the
 * neighbouring cells' shapes.
 */
public final class PropPick {

    /** Epsilon against float fuzz when testing whether a shape stays inside its cell. */
    private static final double EPS = 1.0E-4D;

    private PropPick() {}

    /**
     * Runs after the vanilla pick: if a Ruinwerk block's shape that protrudes from its cell
     * is hit closer than the vanilla hit (or within reach on a miss), it becomes the hit
     * result. Skipped without level or player, for spectators and in VR.
     */
    public static void afterPick(Minecraft minecraft) {
        if (minecraft.level == null || minecraft.player == null
                || minecraft.player.isSpectator() || VivecraftBridge.active()) {
            return;
        }
        var camera = minecraft.getCameraEntity();
        if (camera == null) {
            return;
        }
        var eye = camera.getEyePosition(1);
        double reach = minecraft.player.blockInteractionRange();
        var to = eye.add(camera.getViewVector(1).scale(reach));

        var vanilla = minecraft.hitResult;
        // The search limit is the vanilla hit's distance, or the full reach on a miss; reach 4.5
        // gives a limit of 20.25 squared.
        double limitSq = reach * reach;
        if (vanilla != null && vanilla.getType() != HitResult.Type.MISS) {
            limitSq = vanilla.getLocation().distanceToSqr(eye);
        }
        // The vanilla block is skipped in the search, so its own shape cannot stand in for the
        // vanilla hit.
        BlockPos vanillaHitPos = vanilla instanceof BlockHitResult b
                && b.getType() == HitResult.Type.BLOCK ? b.getBlockPos() : null;

        var hit = reach(minecraft.level, camera, eye, to, vanillaHitPos, limitSq);
        // Only a closer protruding part replaces the vanilla result; otherwise it is left as it
        // was.
        if (hit != null) {
            minecraft.hitResult = hit;
        }
    }

    /**
     * Walks the cells along the ray and tests the Ruinwerk blocks around them whose shape
     * sticks out of their cell; returns the closest hit nearer than {@code limitSq}, never
     * at the vanilla hit block.
     */
    static @Nullable BlockHitResult reach(Level level, Entity camera, Vec3 from, Vec3 to,
            @Nullable BlockPos vanillaHitPos, double limitSq) {
        // Neighbourhoods of consecutive ray cells overlap, so each cell is tested at most once per
        // pick.
        var testedCells = new LongOpenHashSet();
        var context = CollisionContext.of(camera);
        var neighbor = new BlockPos.MutableBlockPos();
        // Single-element arrays, because the lambda cannot assign local variables.
        var closest = new BlockHitResult[] {null};
        var closestSq = new double[] {limitSq};
        // Each cell along the ray brings 5 × 3 × 5 = 75 neighbours. A part reaching further from
        // its block than 2 cells sideways or 1 vertically is found only when the ray passes closer
        // to that block.
        BlockGetter.traverseBlocks(from, to, null, (ctx, origin) -> {
            // Neighbourhood: up to two cells sideways, one cell up or down.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        neighbor.setWithOffset(origin, dx, dy, dz);
                        if (!testedCells.add(neighbor.asLong())
                                || neighbor.equals(vanillaHitPos)) {
                            continue;
                        }
                        var state = level.getBlockState(neighbor);
                        if (!(state.getBlock() instanceof RuinwerkBlock)) {
                            continue;
                        }
                        var shape = state.getShape(level, neighbor, context);
                        if (shape.isEmpty() || insideCell(shape.bounds())) {
                            continue;
                        }
                        // immutable() because neighbor is reused for the next cell while the hit
                        // keeps its position.
                        var hit = shape.clip(from, to, neighbor.immutable());
                        if (hit != null) {
                            double distanceSq = hit.getLocation().distanceToSqr(from);
                            // Strict less-than keeps the first of equally close hits and drops
                            // hits exactly at the limit.
                            if (distanceSq < closestSq[0]) {
                                closestSq[0] = distanceSq;
                                closest[0] = hit;
                            }
                        }
                    }
                }
            }
            // Returning null keeps the traversal going to the end of the ray; the miss result is
            // null as well.
            return null;
        }, pos -> null);
        return closest[0];
    }

    /** Whether the box lies entirely inside the [0,1] cell - then the vanilla pick covers it. */
    private static boolean insideCell(AABB bounds) {
        // With EPS at 1e-4, a box ending at 1.00005 still counts as inside.
        return bounds.minX >= -EPS && bounds.minY >= -EPS && bounds.minZ >= -EPS
                && bounds.maxX <= 1 + EPS && bounds.maxY <= 1 + EPS && bounds.maxZ <= 1 + EPS;
    }

    /**
     * Whether the hit lies at least one block away from the centre of its block on some
     * axis, i.e. outside the block's own cell.
     */
    public static boolean beyondCell(BlockHitResult hit) {
        // The centre is half a block from each face, so the hit must lie at least half a block
        // past the face: local x 0.6 (0.1 past) gives false, 1.0 gives true.
        var local = hit.getLocation().subtract(Vec3.atCenterOf(hit.getBlockPos()));
        return Math.abs(local.x) >= 1 || Math.abs(local.y) >= 1 || Math.abs(local.z) >= 1;
    }
}
