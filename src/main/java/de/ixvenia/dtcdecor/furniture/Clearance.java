/*
 * Computes how far a moving furniture part can open before its swept volume hits a neighbouring
 * block's collision shape. limit splits the motion into steps (the count comes from steps) and
 * builds one Interval per joint element and step, holding the corner positions at both ends of the
 * step plus padding. It then gathers nearby collision boxes as blockers and returns the fraction
 * before the first step that hits one. All geometry is in block units relative to the furniture's
 * own block: world rotates local vectors by yaw, and poses turns points about the block centre.
 * toByte packs the resulting fraction into 0 to 255.
 */
package de.ixvenia.dtcdecor.furniture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Vector3d;

/** Swept-collision test for opening furniture parts. */
public final class Clearance {
    /**
     * Blocker boxes are shrunk by this much on every side, so a part that merely touches a
     * neighbour's face does not count as colliding.
     */
    private static final double TOLERANCE = 1 / 32.0;
    /**
     * Shapes that start at the block floor and top out at or below this height are skipped; the
     * value sits just above 0.0625, so a shape exactly that tall is still skipped.
     */
    private static final double FLOOR_COVER = 0.062501;
    private static final Vec3[] WORLD_AXES = {
            new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1),
    };

    private Clearance() {
    }

    /** Returns the fraction in {@code [0, 1]} the part can open before its first blocked step. */
    public static double limit(FurnitureData.Part part, int yaw, BlockPos origin, BlockGetter level) {
        // A part that does not move is never blocked.
        if (!part.moves()) return 1.0;
        int samples = steps(part);
        List<List<Interval>> movement = new ArrayList<>(samples);
        for (int i = 0; i < samples; i++) movement.add(new ArrayList<>());

        // Bounds of each element in its closed pose (t = 0), used below to ignore shapes the part
        // already overlaps.
        List<AABB> pivotBounds = new ArrayList<>();
        AABB sweepBounds = null;
        for (FurnitureData.Joint joint : part.joints()) {
            Vec3 axis = world(yaw, joint.axis());
            for (List<Vec3> element : joint.elements()) {
                // radius ends as the farthest distance of any element point from the hinge line,
                // measured in the joint's local frame before yaw rotation.
                double radius = 0;
                Vec3 pivot = new Vec3(joint.pivot()[0] / 16.0, joint.pivot()[1] / 16.0, joint.pivot()[2] / 16.0);
                for (Vec3 point : element) {
                    Vec3 relative = point.subtract(pivot);
                    double along = relative.dot(joint.axis());
                    radius = Math.max(radius, Math.sqrt(Math.max(0, relative.lengthSqr() - along * along)));
                }
                // Sagitta of the arc a point at that radius travels in half a step: the chord
                // between step ends can fall inside the true arc by up to this much. Example:
                // radius 1, 90 degrees and 23 steps give about 0.0006.
                double stepSweepPadding = radius
                        * (1 - Math.cos(Math.toRadians(Math.abs(joint.angle())) / (2 * samples)));
                pivotBounds.add(bounds(poses(element, joint, yaw, 0)));
                for (int step = 0; step < samples; step++) {
                    double start = (double) step / samples;
                    double end = (double) (step + 1) / samples;
                    double middle = (start + end) / 2;
                    List<Vec3> corners = new ArrayList<>(16);
                    corners.addAll(poses(element, joint, yaw, start));
                    corners.addAll(poses(element, joint, yaw, end));
                    List<Vec3> middlePose = poses(element, joint, yaw, middle);
                    // Separating-axis candidates are the three world axes, three edges of the
                    // element's middle-step pose (corner 0 to corners 1, 2 and 4), and each edge
                    // crossed with each world axis; reading corner 4 needs at least five points
                    // per element.
                    List<Vec3> axes = new ArrayList<>(Arrays.asList(WORLD_AXES));
                    for (int corner : new int[]{1, 2, 4}) {
                        Vec3 edge = middlePose.get(corner).subtract(middlePose.get(0));
                        axes.add(edge);
                        for (Vec3 unit : WORLD_AXES) axes.add(edge.cross(unit));
                    }
                    Interval interval = new Interval(corners, axes, stepSweepPadding, axis);
                    movement.get(step).add(interval);
                    sweepBounds = sweepBounds == null ? interval.bounds : sweepBounds.minmax(interval.bounds);
                }
            }
        }
        // No joint had any element, so nothing can sweep into a neighbour.
        if (sweepBounds == null) return 1.0;

        List<AABB> blockers = new ArrayList<>();
        // The scanned offsets cover the cells under the sweep bounds plus one extra cell on each
        // side.
        int firstX = (int) Math.floor(sweepBounds.minX) - 1, lastX = (int) Math.floor(sweepBounds.maxX) + 1;
        int firstY = (int) Math.floor(sweepBounds.minY) - 1, lastY = (int) Math.floor(sweepBounds.maxY) + 1;
        int firstZ = (int) Math.floor(sweepBounds.minZ) - 1, lastZ = (int) Math.floor(sweepBounds.maxZ) + 1;
        // Above 512 cells the part is treated as unable to open at all instead of scanning; e.g.
        // bounds spanning 3 cells each way give 5×5×5 = 125 cells and are scanned.
        if ((long) (lastX - firstX + 1) * (lastY - firstY + 1) * (lastZ - firstZ + 1) > 512) return 0.0;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int dx = firstX; dx <= lastX; dx++) {
            for (int dy = firstY; dy <= lastY; dy++) {
                for (int dz = firstZ; dz <= lastZ; dz++) {
                    // The furniture's own block is never a blocker.
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    probe.setWithOffset(origin, dx, dy, dz);
                    // Cells in unloaded chunks count as fully solid; this only applies when the
                    // getter can report whether chunks are loaded.
                    if (level instanceof LevelReader reader && !reader.hasChunkAt(probe)) {
                        blockers.add(new AABB(dx, dy, dz, dx + 1, dy + 1, dz + 1));
                        continue;
                    }
                    BlockState state = level.getBlockState(probe);
                    if (state.isAir()) continue;
                    for (AABB shape : state.getCollisionShape(level, probe).toAabbs()) {
                        // Ignore thin shapes lying on the floor, such as carpets.
                        if (shape.minY <= 1e-6 && shape.maxY <= FLOOR_COVER) continue;
                        // Shapes are moved into origin-relative coordinates before shrinking; a
                        // shape thinner than twice TOLERANCE on any axis vanishes and is dropped
                        // by the size check.
                        AABB blocker = shape.move(dx, dy, dz).deflate(TOLERANCE);
                        if (blocker.getXsize() <= 0 || blocker.getYsize() <= 0
                                || blocker.getZsize() <= 0 || !blocker.intersects(sweepBounds)) continue;
                        boolean internal = false;
                        for (AABB pivot : pivotBounds) if (pivot.intersects(blocker)) {
                            internal = true;
                            break;
                        }
                        // Shapes already overlapping the part in its closed pose do not block it.
                        if (!internal) blockers.add(blocker);
                    }
                }
            }
        }
        if (blockers.isEmpty()) return 1.0;

        // Steps are tested in order, so the result is the start fraction of the first colliding
        // step; e.g. with 23 steps and a hit at step 12 the part opens 12/23 of the way, and a hit
        // at step 0 keeps it closed.
        for (int step = 0; step < samples; step++) {
            for (Interval moving : movement.get(step)) for (AABB blocker : blockers)
                if (moving.intersects(blocker)) return (double) step / samples;
        }
        return 1.0;
    }

    /**
     * One step per 4 degrees of the widest rotation or per twelfth of a block of the longest
     * travel, with at least 1; e.g. 90 degrees gives 23 and a travel of 0.5 gives 6, so 23 steps
     * are used.
     */
    static int steps(FurnitureData.Part part) {
        int samples = 1;
        for (FurnitureData.Joint joint : part.joints()) {
            samples = Math.max(samples, Math.max(
                    (int) Math.ceil(Math.abs(joint.angle()) / 4.0),
                    (int) Math.ceil(joint.travel() * 12.0)));
        }
        // Capped at 48 steps to bound the work per call.
        return Math.min(48, samples);
    }

    /**
     * Packs an opening fraction into an unsigned byte value. A tiny epsilon keeps exact step
     * fractions from rounding down.
     */
    public static int toByte(double limit) {
        // Results are clamped to 0 through 255, so inputs below zero or above one saturate; e.g.
        // 0.5 gives floor(127.5) = 127.
        return (int) Math.max(0, Math.min(255, Math.floor(limit * 255 + 1e-6)));
    }

    /**
     * Rotates a local vector about the vertical axis by the negated yaw in degrees; e.g. yaw 90
     * maps (1, 0, 0) to (0, 0, 1).
     */
    static Vec3 world(int yaw, net.minecraft.world.phys.Vec3 local) {
        Vector3d vector = new Matrix3d().rotationY(Math.toRadians(-yaw))
                .transform(new Vector3d(local.x, local.y, local.z));
        return new Vec3(vector.x, vector.y, vector.z);
    }

    /**
     * Poses each point at fraction t of the joint's motion, then rotates it about the block centre
     * (0.5, 0.5, 0.5) rather than the origin, so a rotated piece stays within its own cell.
     */
    private static List<Vec3> poses(List<Vec3> element, FurnitureData.Joint joint, int yaw, double t) {
        List<Vec3> result = new ArrayList<>(element.size());
        for (Vec3 point : element) result.add(
                world(yaw, joint.pose(point, t).subtract(.5, .5, .5)).add(.5, .5, .5));
        return result;
    }

    /**
     * Axis-aligned box around the points; an empty list yields an inverted box made of infinities.
     */
    private static AABB bounds(List<Vec3> points) {
        double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
        double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
        for (Vec3 p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            minZ = Math.min(minZ, p.z);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
            maxZ = Math.max(maxZ, p.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * One separating axis, together with the interval of the swept points projected onto it.
     */
    private record Projection(Vec3 axis, double min, double max) {
    }

    /**
     * Approximates one element's sweep over one step as a padded AABB for quick rejection plus
     * padded projections onto each candidate axis.
     */
    private static final class Interval {
        final AABB bounds;
        final List<Projection> projections = new ArrayList<>();

        /**
         * The bounds grow by the full slack on every side, while the projections grow only in the
         * part of each axis that lies across the hinge.
         */
        Interval(List<Vec3> points, List<Vec3> axes, double slack, Vec3 hingeAxis) {
            bounds = bounds(points).inflate(slack + 2e-6);
            for (Vec3 candidate : axes) {
                // Degenerate candidates, such as an edge parallel to the world axis it was crossed
                // with, cannot be normalised and are skipped.
                if (candidate.lengthSqr() < 1e-20) continue;
                Vec3 axis = candidate.normalize();
                double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
                for (Vec3 point : points) {
                    double projection = point.dot(axis);
                    min = Math.min(min, projection);
                    max = Math.max(max, projection);
                }
                // Pad by the slack only in the part of the axis perpendicular to the hinge;
                // rotation about the hinge adds no motion along it.
                double alongHinge = axis.dot(hingeAxis);
                double rotationPadding = slack * Math.sqrt(Math.max(0.0, 1 - alongHinge * alongHinge));
                projections.add(new Projection(axis, min - rotationPadding, max + rotationPadding));
            }
        }

        /**
         * Separating-axis test against an axis-aligned box: any axis whose two projections do not
         * overlap proves there is no contact.
         */
        boolean intersects(AABB other) {
            if (!bounds.intersects(other)) return false;
            Vec3 center = other.getCenter();
            double hx = other.getXsize() / 2, hy = other.getYsize() / 2, hz = other.getZsize() / 2;
            for (Projection projection : projections) {
                Vec3 axis = projection.axis;
                double centerProjection = center.dot(axis);
                // The box's projected half-width on this axis is the sum of its half-extents, each
                // weighted by the absolute axis component.
                double radius = Math.abs(axis.x) * hx + Math.abs(axis.y) * hy + Math.abs(axis.z) * hz;
                // Projections that only touch, within 1e-9, are treated as separated.
                if (centerProjection + radius <= projection.min + 1e-9
                        || centerProjection - radius >= projection.max - 1e-9) return false;
            }
            return true;
        }
    }
}
