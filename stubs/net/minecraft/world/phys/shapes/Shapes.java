package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's shape helpers. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units; an empty box gives the empty shape. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x1 < x2 && y1 < y2 && z1 < z2 ? new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))) : EMPTY;
    }

    /** A box in block units, the corners in any order. */
    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) {
        return box(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.boxes);
        for (VoxelShape shape : others) boxes.addAll(shape.boxes);
        return new VoxelShape(boxes);
    }

    /**
     * The shape of the points where the operation holds for being in the first shape and in the
     * second (ONLY_FIRST: the first minus the second), as few boxes as a greedy merge of the grid
     * of both shapes' box edges gives.
     */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        double[] xs = edges(first, second, 0), ys = edges(first, second, 1), zs = edges(first, second, 2);
        int nx = xs.length - 1, ny = ys.length - 1, nz = zs.length - 1;
        if (nx <= 0 || ny <= 0 || nz <= 0) return EMPTY;
        boolean[][][] in = new boolean[nx][ny][nz];
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nz; k++) {
                    double cx = (xs[i] + xs[i + 1]) / 2, cy = (ys[j] + ys[j + 1]) / 2, cz = (zs[k] + zs[k + 1]) / 2;
                    in[i][j][k] = op.apply(contains(first, cx, cy, cz), contains(second, cx, cy, cz));
                }
            }
        }
        List<AABB> boxes = new ArrayList<>();
        for (int k = 0; k < nz; k++) {
            for (int j = 0; j < ny; j++) {
                for (int i = 0; i < nx; i++) {
                    if (!in[i][j][k]) continue;
                    int i1 = i;
                    while (i1 + 1 < nx && in[i1 + 1][j][k]) i1++;
                    int j1 = j;
                    while (j1 + 1 < ny && filled(in, i, i1, j1 + 1, j1 + 1, k, k)) j1++;
                    int k1 = k;
                    while (k1 + 1 < nz && filled(in, i, i1, j, j1, k1 + 1, k1 + 1)) k1++;
                    for (int a = i; a <= i1; a++) for (int b = j; b <= j1; b++) for (int c = k; c <= k1; c++) in[a][b][c] = false;
                    boxes.add(new AABB(xs[i], ys[j], zs[k], xs[i1 + 1], ys[j1 + 1], zs[k1 + 1]));
                }
            }
        }
        return boxes.isEmpty() ? EMPTY : new VoxelShape(boxes);
    }

    private static double[] edges(VoxelShape first, VoxelShape second, int axis) {
        java.util.TreeSet<Double> edges = new java.util.TreeSet<>();
        for (VoxelShape shape : new VoxelShape[] {first, second}) {
            for (AABB b : shape.boxes) {
                edges.add(axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ);
                edges.add(axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ);
            }
        }
        return edges.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static boolean contains(VoxelShape shape, double x, double y, double z) {
        for (AABB b : shape.boxes) {
            if (x > b.minX && x < b.maxX && y > b.minY && y < b.maxY && z > b.minZ && z < b.maxZ) return true;
        }
        return false;
    }

    private static boolean filled(boolean[][][] in, int i0, int i1, int j0, int j1, int k0, int k1) {
        for (int i = i0; i <= i1; i++) for (int j = j0; j <= j1; j++) for (int k = k0; k <= k1; k++) if (!in[i][j][k]) return false;
        return true;
    }

    /**
     * A shape given for a block facing north, turned about the block's vertical centre line to
     * each horizontal facing (clockwise seen from above: north, east, south, west).
     */
    public static Map<Direction, VoxelShape> rotateHorizontal(VoxelShape north) {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        VoxelShape shape = north;
        for (Direction facing : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            shapes.put(facing, shape);
            List<AABB> turned = new ArrayList<>();
            for (AABB b : shape.boxes) turned.add(new AABB(1 - b.maxZ, b.minY, b.minX, 1 - b.minZ, b.maxY, b.maxX));
            shape = new VoxelShape(turned);
        }
        return shapes;
    }
}
