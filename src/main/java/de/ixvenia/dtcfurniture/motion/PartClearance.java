package de.ixvenia.dtcfurniture.motion;

import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.catalog.PartSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * How far a cabinet part can swing before it hits something. We sweep the
 * part's own pose and take where contact begins; a part that never hits
 * gets the full 255.
 */
public final class PartClearance {
    /**
     * 24 coarse steps of 1/24 travel each; with the 6 bisections below, contact is located to
     * 1/1536 of the travel, finer than one of the 255 openness units.
     */
    private static final int STEPS = 24;
    /**
     * Bisection steps used to refine the first contact between two sweep steps.
     */
    private static final int REFINE = 6;
    /**
     * Slack so parts that merely meet don't count as overlapping.
     */
    private static final double SLACK = 0.01875;
    /**
     * Floor-level shapes no taller than this are ignored.
     */
    private static final double FLOOR_COVER = 0.063125;

    private PartClearance() {
    }

    /**
     * Openness limit for one part, or 255 for an unboxed free part.
     */
    public static int maxOpenness(BlockGetter level, BlockPos pos, BlockState state, PartSpec part) {
        // Pieces are in sixteenths of a block, laid out as min x, y, z then max x, y, z; a part
        // with none can never hit.
        double[][] hitboxes = part.pieces();
        if (hitboxes.length == 0) {
            return 255;
        }
        List<AABB> boxes = obstacles(level, pos);
        if (boxes.isEmpty()) {
            return 255;
        }
        // Turns about the block's vertical centre line by -90° per turn, so pieces are given in
        // the unturned frame.
        Matrix4f placement = new Matrix4f()
                .translate(0.5F, 0.0F, 0.5F)
                .rotateY((float) Math.toRadians(-90.0 * FurnitureBlock.turns(state)))
                .translate(-0.5F, 0.0F, -0.5F);
        // Openness 0 is never tested; if the first step already hits, bisection runs between 0 and
        // 1/24.
        float clear = 0.0F;
        for (int step = 1; step <= STEPS; step++) {
            float t = (float) step / STEPS;
            if (!hits(placement, part, t, hitboxes, boxes)) {
                clear = t;
                continue;
            }
            // The first hit stops the door, so the answer is where the first
            // clear stretch ends.
            float lo = clear;
            float hi = t;
            // Invariant: lo is clear (or the untested 0) and hi hits, and the result takes lo, so
            // it never reports a pose found blocked.
            for (int bit = 0; bit < REFINE; bit++) {
                float mid = (lo + hi) * 0.5F;
                if (hits(placement, part, mid, hitboxes, boxes)) {
                    hi = mid;
                } else {
                    lo = mid;
                }
            }
            // Example: lo = 0.5 gives floor(127.5) = 127.
            return Math.clamp((int) Math.floor(lo * 255.0F), 0, 255);
        }
        return 255;
    }

    /**
     * Collidable parts in the 3×3×3 around us, shrunk by the slack once.
     */
    static List<AABB> obstacles(BlockGetter level, BlockPos pos) {
        List<AABB> boxes = new ArrayList<>();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The block's own shape is not an obstacle.
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    at.setWithOffset(pos, dx, dy, dz);
                    BlockState other = level.getBlockState(at);
                    if (other.isAir()) {
                        continue;
                    }
                    VoxelShape shape = other.getCollisionShape(level, at);
                    if (shape.isEmpty()) {
                        continue;
                    }
                    // minY is tested in the neighbour's own frame, so a layer 0.0625 tall at the
                    // base of any of the 26 neighbours is skipped, not only the ones below.
                    for (AABB part : shape.toAabbs()) {
                        // Thin covers lying on the floor don't block the swing.
                        if (part.minY <= 1.0E-6 && part.maxY - part.minY <= FLOOR_COVER) {
                            continue;
                        }
                        // Moved into pos-relative coordinates before shrinking; each axis loses 2
                        // × 0.01875 = 0.0375, and boxes thinner than that are dropped by the check
                        // below.
                        AABB shrunk = part.move(dx, dy, dz).deflate(SLACK);
                        if (shrunk.minX < shrunk.maxX && shrunk.minY < shrunk.maxY && shrunk.minZ < shrunk.maxZ) {
                            boxes.add(shrunk);
                        }
                    }
                }
            }
        }
        return boxes;
    }

    /**
     * The part's 8 corners swept through its pose; the per-axis min/max of
     * each piece is tested against the neighbour boxes once it leaves our
     * own block.
     */
    static boolean hits(Matrix4f placement, PartSpec part, float t, double[][] hitboxes, List<AABB> boxes) {
        // motion(t) acts first in part space, then the placement turn.
        Matrix4f pose = new Matrix4f(placement).mul(part.motion(t));
        Vector3f corner = new Vector3f();
        for (double[] piece : hitboxes) {
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            double maxZ = -Double.MAX_VALUE;
            // Bits 0, 1 and 2 of i pick min or max on x, y and z; the box around the moved corners
            // encloses a rotated piece, so contact may be reported slightly early.
            for (int i = 0; i < 8; i++) {
                corner.set(
                        (float) ((i & 1) == 0 ? piece[0] : piece[3]) / 16.0F,
                        (float) ((i & 2) == 0 ? piece[1] : piece[4]) / 16.0F,
                        (float) ((i & 4) == 0 ? piece[2] : piece[5]) / 16.0F);
                pose.transformPosition(corner);
                minX = Math.min(minX, corner.x);
                minY = Math.min(minY, corner.y);
                minZ = Math.min(minZ, corner.z);
                maxX = Math.max(maxX, corner.x);
                maxY = Math.max(maxY, corner.y);
                maxZ = Math.max(maxZ, corner.z);
            }
            // A piece fully inside the unit block cannot reach a neighbour.
            if (minX >= 0.0 && minY >= 0.0 && minZ >= 0.0 && maxX <= 1.0 && maxY <= 1.0 && maxZ <= 1.0) {
                continue; // stays inside our own box
            }
            for (AABB box : boxes) {
                // Strict comparisons, so boxes that only touch do not count.
                if (minX < box.maxX && maxX > box.minX
                        && minY < box.maxY && maxY > box.minY
                        && minZ < box.maxZ && maxZ > box.minZ) {
                    return true;
                }
            }
        }
        return false;
    }
}
