package de.ixvenia.dtcruinwerk.motion;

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
 * How far a motion can run before its moving pieces hit the blocks around the cell: the motion is sampled in
 * {@value #STEPS} steps and the first colliding step is refined by bisection.
 */
public final class Clearance {
    /** Number of sampled steps over the full motion. */
    private static final int STEPS = 24;
    /** Bisection steps inside the first colliding interval. */
    private static final int REFINE = 6;
    /** Horizontal reach of the scanned neighbourhood around the cell. */
    private static final int SHELL = 2;
    /** Vertical reach of the scanned neighbourhood. */
    private static final int YLO = -1;
    /**
     * The scan spans y from -1 to +2 and x, z from -2 to +2 around the cell.
     */
    private static final int YHI = 2;
    /** Obstacle boxes are shrunk by this much, so exact contact is no overlap. */
    private static final double SLACK = 0.02;
    /** Floor-level boxes at most this high are ignored. */
    private static final double FLOOR_COVER = 0.07;

    private Clearance() {
    }

    /** The largest reachable motion amount, 0..255 (255 = no limit), against the blocks around {@code origin}. */
    public static int maxAmount(BlockGetter level, BlockPos origin, int modelRot, Motion m) {
        // Without pieces nothing can collide, so the block scan is skipped.
        return m.pieces().length == 0 ? 255 : maxAmount(obstacles(level, origin), modelRot, m);
    }

    /** The largest reachable motion amount, 0..255 (255 = no limit), against the given obstacles. */
    public static int maxAmount(List<AABB> obstacles, int modelRot, Motion m) {
        double[][] pieces = m.pieces();
        if (pieces.length == 0 || obstacles.isEmpty()) {
            return 255;
        }
        Matrix4f rot = Motion.facing(modelRot);
        // Per piece, obstacles it already overlaps when closed are ignored.
        List<List<AABB>> obs = new ArrayList<>(pieces.length);
        // A piece that already overlaps a neighbour when closed would block at 0. Those obstacles
        // are dropped for that piece only.
        for (double[] p : pieces) {
            double[] closed = posed(rot, m, 0, p);
            List<AABB> free = new ArrayList<>();
            for (AABB o : obstacles) {
                if (!overlaps(closed, o)) {
                    free.add(o);
                }
            }
            obs.add(free);
        }
        // Step through the motion; the first colliding step is narrowed down by bisection.
        float prev = 0;
        // Samples g = 1/24 .. 1. g = 0 is collision-free by construction, so prev starts there.
        for (int i = 1; i <= STEPS; i++) {
            float g = i / (float) STEPS;
            if (hits(rot, m, g, pieces, obs)) {
                float lo = prev;
                float hi = g;
                // lo stays non-colliding and hi colliding. Six halvings narrow the interval to
                // 1/1536 of the motion.
                for (int k = 0; k < REFINE; k++) {
                    float mid = (lo + hi) * 0.5F;
                    if (hits(rot, m, mid, pieces, obs)) {
                        hi = mid;
                    } else {
                        lo = mid;
                    }
                }
                // Amounts are 0..255. lo = 0.5 gives 127, and a collision in the first step can
                // give 0.
                return Math.max(0, Math.min(255, (int) Math.floor(lo * 255.0F)));
            }
            prev = g;
        }
        return 255;
    }

    /** The collision boxes of the blocks around the cell, relative to {@code o}. */
    private static List<AABB> obstacles(BlockGetter level, BlockPos o) {
        List<AABB> out = new ArrayList<>();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int x = -SHELL; x <= SHELL; x++) {
            for (int y = YLO; y <= YHI; y++) {
                for (int z = -SHELL; z <= SHELL; z++) {
                    // (x|y|z) is zero only for the cell itself, which is skipped.
                    if ((x | y | z) == 0) {
                        continue;
                    }
                    mp.setWithOffset(o, x, y, z);
                    BlockState state = level.getBlockState(mp);
                    if (state.isAir()) {
                        continue;
                    }
                    VoxelShape shape = state.getCollisionShape(level, mp);
                    if (shape.isEmpty()) {
                        continue;
                    }
                    for (AABB b : shape.toAabbs()) {
                        // Thin layers lying on the block's floor don't block.
                        if (b.minY <= 1.0E-6 && b.maxY - b.minY <= FLOOR_COVER) {
                            continue;
                        }
                        // Shifted into origin-relative coordinates. deflate trims 0.02 from each
                        // side, so boxes 0.04 or thinner become empty and are dropped below.
                        AABB moved = b.move(x, y, z).deflate(SLACK);
                        if (moved.minX < moved.maxX && moved.minY < moved.maxY && moved.minZ < moved.maxZ) {
                            out.add(moved);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** Does any piece, posed at amount {@code g}, intersect one of its obstacles? */
    private static boolean hits(Matrix4f rot, Motion m, float g, double[][] pieces, List<List<AABB>> obs) {
        for (int p = 0; p < pieces.length; p++) {
            List<AABB> own = obs.get(p);
            if (own.isEmpty()) {
                continue;
            }
            double[] b = posed(rot, m, g, pieces[p]);
            for (AABB o : own) {
                if (overlaps(b, o)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The bounding box of the {@code piece} (in 1/16 units) run through {@code rot·pose(g)}, in block units. */
    public static double[] posed(Matrix4f rot, Motion m, float g, double[] piece) {
        // A copy, because pose mutates the matrix it is given and rot is reused for every step.
        Matrix4f mat = m.pose(g, new Matrix4f(rot));
        Vector3f corner = new Vector3f();
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        // The bits of i choose min or max per axis, covering all 8 corners. Their bounds are
        // axis-aligned, so a rotated piece is tested by its enclosing box.
        for (int i = 0; i < 8; i++) {
            corner.set(
                    (float) ((i & 1) == 0 ? piece[0] : piece[3]) / 16.0F,
                    (float) ((i & 2) == 0 ? piece[1] : piece[4]) / 16.0F,
                    (float) ((i & 4) == 0 ? piece[2] : piece[5]) / 16.0F);
            mat.transformPosition(corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            minZ = Math.min(minZ, corner.z);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
            maxZ = Math.max(maxZ, corner.z);
        }
        return new double[]{minX, minY, minZ, maxX, maxY, maxZ};
    }

    /** Strict interior intersection — a shared edge is no collision. */
    private static boolean overlaps(double[] b, AABB o) {
        // Box arrays are ordered minX, minY, minZ, maxX, maxY, maxZ.
        return b[0] < o.maxX && b[3] > o.minX && b[1] < o.maxY && b[4] > o.minY && b[2] < o.maxZ && b[5] > o.minZ;
    }
}
