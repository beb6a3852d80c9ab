package de.calsator.deko.bunker;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Per-cell outlines of bunker doors.
 *
 * One outline per cell and open state, cached per door kind and facing.
 */
public final class BunkerDoorShapes {
    private BunkerDoorShapes() {
    }

    private static final Map<BunkerDoorKind, Map<Direction, VoxelShape[][]>> CACHE = new ConcurrentHashMap<>();

    /** The outline of one cell ({@code index} into {@link BunkerDoorKind#cells()}) in the given open state. */
    public static VoxelShape shape(BunkerDoorKind kind, int index, Direction facing, boolean openState) {
        // The first lookup for a kind builds all four horizontal facings at once. Only those four
        // facings are in the map.
        VoxelShape[][] byIndex = CACHE.computeIfAbsent(kind, BunkerDoorShapes::build).get(facing);
        // Column 0 holds the closed outline and column 1 the open one. An index outside the kind's
        // parts falls back to a full block.
        return index >= 0 && index < byIndex.length ? byIndex[index][openState ? 1 : 0] : Shapes.block();
    }

    private static Map<Direction, VoxelShape[][]> build(BunkerDoorKind kind) {
        Map<Direction, VoxelShape[][]> byDirection = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            VoxelShape[][] parts = new VoxelShape[kind.partCount()][2];
            for (int i = 0; i < kind.partCount(); i++) {
                for (int state = 0; state < 2; state++) {
                    parts[i][state] = cellShape(kind, i, direction, state == 1);
                }
            }
            byDirection.put(direction, parts);
        }
        return byDirection;
    }

    /**
     * The frame boxes and the open or closed door boxes, each clipped to the cell's catchment,
     * moved into the cell's block coordinates and rotated to the facing.
     */
    static VoxelShape cellShape(BunkerDoorKind kind, int index, Direction facing, boolean openState) {
        int[] cell = kind.cells().get(index);
        float[] catchment = catchment(kind, cell);
        VoxelShape catchmentShape = Shapes.empty();
        float[][][] groups = {kind.frameBoxes(), openState ? kind.openBoxes() : kind.closedBoxes()};
        for (float[][] group : groups) {
            for (float[] box : group) {
                // Boxes are in pixels (16 per block) in whole-door model space. Each one is cut
                // down to this cell's catchment.
                float x0 = Math.max(box[0], catchment[0]), y0 = Math.max(box[1], catchment[1]), z0 = Math.max(box[2], catchment[2]);
                float x1 = Math.min(box[3], catchment[3]), y1 = Math.min(box[4], catchment[4]), z1 = Math.min(box[5], catchment[5]);
                // Drops empty (negative) and near-zero intersections, so no degenerate boxes go
                // into the union.
                if (x1 - x0 < 0.001f || y1 - y0 < 0.001f || z1 - z0 < 0.001f) {
                    continue;
                }
                // Shifts to the cell's origin and converts to block units: box x 20 in cell x 1
                // gives (20 - 16) / 16 = 0.25.
                double[] xz = rotate(facing, (x0 - cell[0] * 16) / 16.0, (z0 - cell[2] * 16) / 16.0,
                        (x1 - cell[0] * 16) / 16.0, (z1 - cell[2] * 16) / 16.0);
                catchmentShape = Shapes.or(catchmentShape, Shapes.box(
                        xz[0], (y0 - cell[1] * 16) / 16.0, xz[1],
                        xz[2], (y1 - cell[1] * 16) / 16.0, xz[3]));
            }
        }
        return catchmentShape.optimize();
    }

    /** The cell's box in pixels, widened by one block on the door's outer sides and top. */
    static float[] catchment(BunkerDoorKind kind, int[] cell) {
        // Only outer sides grow. For width 2, cell x 0 spans -16..16 and cell x 1 spans 16..32.
        // Inner borders stay shared, and each box part falls to exactly one cell.
        float x0 = cell[0] * 16, y0 = cell[1] * 16, z0 = cell[2] * 16, x1 = x0 + 16, y1 = y0 + 16, z1 = z0 + 16;
        if (cell[0] == 0) {
            x0 -= 16;
        }
        if (cell[0] == kind.width() - 1) {
            x1 += 16;
        }
        if (cell[1] == kind.height() - 1) {
            y1 += 16;
        }
        if (cell[2] == 0) {
            z0 -= 16;
        }
        if (cell[2] == kind.depth() - 1) {
            z1 += 16;
        }
        return new float[] {x0, y0, z0, x1, y1, z1};
    }

    static double[] rotate(Direction direction, double x0, double z0, double x1, double z1) {
        // Rotation turns about the block centre (0.5, 0.5). Min/max then re-sorts the corners,
        // because rotating can swap them. SOUTH maps x 0.2..0.4 to 0.6..0.8.
        double[] a = rotatePoint(direction, x0 - 0.5, z0 - 0.5);
        double[] b = rotatePoint(direction, x1 - 0.5, z1 - 0.5);
        return new double[] {
                Math.min(a[0], b[0]) + 0.5, Math.min(a[1], b[1]) + 0.5,
                Math.max(a[0], b[0]) + 0.5, Math.max(a[1], b[1]) + 0.5
        };
    }

    /** Rotates a horizontal model point from the north-facing layout to {@code direction}. */
    public static double[] rotatePoint(Direction direction, double x, double z) {
        return switch (direction) {
            case SOUTH -> new double[] {-x, -z};
            case EAST -> new double[] {-z, x};
            case WEST -> new double[] {z, -x};
            default -> new double[] {x, z}; // NORTH: unrotated.
        };
    }

    /** A face offset rotated into the world grid: the part at local (cellX, cellY, cellZ) sits this many blocks off the master. */
    public static BlockPos cellOffset(Direction direction, int cellX, int cellY, int cellZ) {
        double[] rotated = rotatePoint(direction, cellX, cellZ);
        // The inputs are whole numbers, so rounding only turns the exact results back into ints.
        return new BlockPos((int) Math.round(rotated[0]), cellY, (int) Math.round(rotated[1]));
    }

    /** The yaw for a facing: 0 when facing north (toward −Z). */
    public static float yawDegrees(Direction direction) {
        // toYRot is 180 for north, so north gives 0 and south gives 180.
        return 180.0f - direction.toYRot();
    }
}
