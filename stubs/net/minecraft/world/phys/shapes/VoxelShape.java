package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's voxel shape: a union of boxes in block units. */
public final class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The box around all parts. */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new AABB(min(Direction.Axis.X), min(Direction.Axis.Y), min(Direction.Axis.Z),
                max(Direction.Axis.X), max(Direction.Axis.Y), max(Direction.Axis.Z));
    }

    public double min(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, axis == Direction.Axis.X ? b.minX : axis == Direction.Axis.Y ? b.minY : b.minZ);
        return m;
    }

    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ);
        return m;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    public VoxelShape optimize() {
        return this;
    }

    /**
     * Where the segment from {@code from} to {@code to} first meets the shape placed at the
     * block position, or null when it misses.
     */
    public @Nullable BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        double best = Double.POSITIVE_INFINITY;
        AABB hitBox = null;
        for (AABB b : boxes) {
            AABB placed = b.move(pos);
            java.util.Optional<Vec3> at = placed.clip(from, to);
            if (at.isEmpty()) continue;
            double d = at.get().distanceToSqr(from);
            if (d < best) {
                best = d;
                hitBox = placed;
            }
        }
        if (hitBox == null) return null;
        Vec3 point = hitBox.clip(from, to).orElseThrow();
        if (hitBox.contains(from)) return new BlockHitResult(from, against(to.subtract(from)), pos, true);
        return new BlockHitResult(point, face(hitBox, point), pos, false);
    }

    /** The face a ray along the vector meets first: the side it comes from on its main axis. */
    private static Direction against(Vec3 v) {
        double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
        if (ax >= ay && ax >= az) return v.x > 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return v.y > 0 ? Direction.DOWN : Direction.UP;
        return v.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** The face of the box the point lies on. */
    private static Direction face(AABB b, Vec3 p) {
        double eps = 1.0E-6;
        if (Math.abs(p.x - b.minX) < eps) return Direction.WEST;
        if (Math.abs(p.x - b.maxX) < eps) return Direction.EAST;
        if (Math.abs(p.y - b.minY) < eps) return Direction.DOWN;
        if (Math.abs(p.y - b.maxY) < eps) return Direction.UP;
        if (Math.abs(p.z - b.minZ) < eps) return Direction.NORTH;
        return Direction.SOUTH;
    }

    @Override
    public String toString() {
        return boxes.isEmpty() ? "empty" : boxes.toString();
    }
}
