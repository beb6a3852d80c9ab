package de.ixvenia.dtcfurniture.contents;

import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.catalog.PartSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Grid layout of the visible contents stacks. */
public final class ContentsLayout {
    /** At most this many occupied stacks are laid out; further ones stay hidden. */
    public static final int MAX_STACKS = 27;

    /** One visible stack's placement inside the door room: container slot and center in room units. */
    public record Placement(int slot, double x, double y, double z, double size, float yaw, boolean flat) {
        /** The render/hit box in room units; flat items are 1.2 units tall. */
        double[] box() {
            double half = size / 2.0;
            double halfY = flat ? 0.6 : half;
            return new double[]{x - half, y - halfY, z - half, x + half, y + halfY, z + half};
        }
    }

    private ContentsLayout() {
    }

    /**
     * Spreads the occupied {@code slots} of one storage side across the room floor in a grid chosen for the largest
     * cells, stacking further levels one unit apart while they still fit below the room top. Deterministic in the
     * blockpos: every client places the same contents equally.
     */
    public static List<Placement> layout(ContentsRooms.Room room, List<ItemStack> contents,
            int slotBase, BlockPos pos) {
        List<Integer> occupied = new ArrayList<>();
        // Slots are scanned in order, and once MAX_STACKS occupied slots are found, later stacks
        // stay hidden.
        for (int slot = 0; slot < contents.size() && occupied.size() < MAX_STACKS; slot++) {
            if (!contents.get(slot).isEmpty()) {
                occupied.add(slot);
            }
        }
        List<Placement> result = new ArrayList<>(occupied.size());
        int count = occupied.size();
        if (count == 0) {
            return result;
        }

        double[] box = room.box();
        double width = box[3] - box[0];
        double depth = box[5] - box[2];
        double height = box[4] - box[1];
        double minCell = 2.5;

        // Pick the column count giving the largest cell for all stacks on one level.
        int cols = 1;
        double bestCell = -1;
        for (int tryCols = 1; tryCols <= count; tryCols++) {
            // The rows needed are ceil(count / cols). For example, a 12×8 room with 5 stacks gives
            // cells of 1.6, 2.67, 4, 3 and 2.4 for 1 to 5 columns, so 3 columns with cell 4 win.
            double cell = Math.min(width / tryCols, depth / ((count + tryCols - 1) / tryCols));
            // The epsilon keeps ties with the smaller column count.
            if (cell > bestCell + 1.0E-6) {
                bestCell = cell;
                cols = tryCols;
            }
        }
        int rows;
        double cellLimit;
        if (bestCell >= minCell) {
            cellLimit = Math.min(6.0, bestCell);
            rows = (count + cols - 1) / cols;
        } else {
            // The room is too small for minCell everywhere: fill a fixed grid and stack the rest.
            cellLimit = minCell;
            // In the fallback, the grid is floor(size / 2.5) per axis but at least 1. A 4-wide
            // room gets one column, and stacks beyond cols × rows move up a level.
            cols = Math.max(1, (int) Math.floor(width / minCell));
            rows = Math.max(1, (int) Math.floor(depth / minCell));
        }
        double colPitch = width / cols;
        double rowPitch = depth / rows;
        double cellSize = Math.min(cellLimit, Math.min(colPitch, rowPitch));
        int perLevel = cols * rows;

        for (int index = 0; index < count; index++) {
            int slot = occupied.get(index);
            ItemStack stack = contents.get(slot);
            int level = index / perLevel;
            int slotInLevel = index % perLevel;
            int column = slotInLevel % cols;
            int row = slotInLevel / cols;
            boolean flat = !(stack.getItem() instanceof BlockItem);
            // Block items take 0.6 of the cell, capped by the height left above their level but
            // never below 1 unit from that cap. With cell 4, height 3 and level 0, the size is
            // 2.4.
            double size = flat ? 0.85 * cellSize
                    : Math.min(0.6 * cellSize, Math.max(1.0, height - level));
            double y = box[1] + level * 1.0 + (flat ? 0.3 : size / 2.0);
            // Level 0 is always placed. Since levels only grow, the first level that no longer
            // fits ends the loop for all later stacks.
            if (level > 0 && y > box[4]) { // upper levels only while they fit below the room top
                break;
            }

            double x = box[0] + (column + 0.5) * colPitch;
            double z = box[5] - (row + 0.5) * rowPitch; // rows run from the room's max z

            // A light deterministic yaw jitter in -20..20 per stack.
            long mix = pos.asLong() * 31L + slotBase + slot;
            // The unsigned shift makes the value non-negative, so floorMod 41 yields 0..40,
            // shifted to -20..20.
            float yaw = Math.floorMod((mix ^ mix >>> 17) * -7046029254386353131L >>> 33, 41L) - 20L;
            result.add(new Placement(slotBase + slot, x, y, z, size, yaw, flat));
        }
        return result;
    }

    /** The room's frame/ghost matrix: local coordinates to block coordinates, run door motion included. */
    public static Matrix4f roomToBlock(BlockState state, PartSpec part,
            ContentsRooms.Room room, float progress) {
        Matrix4f pose = facing(state);
        if (room.carry()) {
            // The part motion is applied in room space after the facing rotation, so the drawer
            // slides along its own rotated axis.
            pose.mul(part.motion(progress));
        }
        return pose;
    }

    /** The blockstate rotation around the block center - shared by render and picking. */
    public static Matrix4f facing(BlockState state) {
        // The rotation turns about the block's x/z center by -90° per turn, keeping the block
        // inside its cell.
        return new Matrix4f().translate(0.5F, 0.0F, 0.5F)
                .rotateY((float) Math.toRadians(-90.0 * FurnitureBlock.turns(state)))
                .translate(-0.5F, 0.0F, -0.5F);
    }

    /** The bounding box of the part's pieces, or a copy of its handle box when it has none. */
    private static double[] hull(PartSpec part) {
        double[] hull = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
                -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[] piece : part.pieces()) {
            for (int axis = 0; axis < 3; axis++) {
                hull[axis] = Math.min(hull[axis], piece[axis]);
                hull[3 + axis] = Math.max(hull[3 + axis], piece[3 + axis]);
            }
        }
        // Without pieces, the minimum stays above the maximum; the copy keeps callers from
        // altering the part's handle array.
        if (hull[0] > hull[3]) { // no pieces
            return part.handle().clone();
        }
        return hull;
    }

    /** The nearest stack hit by a world-space clip, as {placement slot, distance}, or null when none is hit. */
    public static double @Nullable [] pick(BlockPos pos, Matrix4f pose, List<Placement> placements, Vec3 start, Vec3 end) {
        double @Nullable [] best = null;
        for (Placement placement : placements) {
            var hit = worldBox(pos, pose, placement).clip(start, end);
            if (hit.isEmpty()) {
                continue;
            }
            double distance = hit.get().distanceTo(start);
            if (best == null || distance < best[1]) {
                best = new double[]{placement.slot(), distance};
            }
        }
        return best;
    }

    public static AABB worldBox(BlockPos pos, Matrix4f pose, Placement placement) {
        double[] box = placement.box();
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float maxZ = -Float.MAX_VALUE;
        Vector3f corner = new Vector3f();
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i choose min or max per axis to visit all 8 corners, and /16
            // converts model units to block units.
            corner.set((float) ((i & 1) == 0 ? box[0] : box[3]) / 16.0F,
                    (float) ((i & 2) == 0 ? box[1] : box[4]) / 16.0F,
                    (float) ((i & 4) == 0 ? box[2] : box[5]) / 16.0F);
            pose.transformPosition(corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            minZ = Math.min(minZ, corner.z);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
            maxZ = Math.max(maxZ, corner.z);
        }
        // The box spans the transformed corners, so a rotated box is enclosed axis-aligned and
        // then offset to world coordinates.
        return new AABB(pos.getX() + minX, pos.getY() + minY, pos.getZ() + minZ,
                pos.getX() + maxX, pos.getY() + maxY, pos.getZ() + maxZ);
    }

    /**
     * Whether a world point is not below the room floor and, for rooms that don't move with their part, lies on the
     * side of the room center toward the part's body along the hull's thinnest axis. Carry rooms (drawers) always
     * count once the point is above the floor.
     */
    public static boolean fromOpenSide(BlockPos pos, BlockState state, PartSpec part,
            ContentsRooms.Room room, float progress, Vec3 eye) {
        Matrix4f pose = roomToBlock(state, part, room, progress);
        double[] box = room.box();
        // The mouth is the center of the room floor; /32 is the midpoint divided by 16.
        Vector3f mouth = pose.transformPosition(new Vector3f(
                (float) (box[0] + box[3]) / 32.0F, (float) box[1] / 16.0F,
                (float) (box[2] + box[5]) / 32.0F));
        // An eye up to 0.05 blocks below the floor still counts as above it.
        if (eye.y < pos.getY() + mouth.y - 0.05) {
            return false;
        }
        if (room.carry()) {
            return true;
        }
        double[] hull = hull(part);
        int thin = 0;
        double thinnest = Double.MAX_VALUE;
        for (int axis = 0; axis < 3; axis++) {
            double thickness = hull[3 + axis] - hull[axis];
            // The strict comparison lets ties go to the lowest axis, x before y before z.
            if (thickness < thinnest) {
                thinnest = thickness;
                thin = axis;
            }
        }
        // Along the thinnest axis, the normal points from the room's middle toward the body's middle.
        double gapMid = (box[thin] + box[3 + thin]) / 2.0;
        double thinMid = (hull[thin] + hull[3 + thin]) / 2.0;
        Vector3f inward = new Vector3f(thin == 0 ? 1 : 0, thin == 1 ? 1 : 0, thin == 2 ? 1 : 0)
                .mul(thinMid >= gapMid ? 1.0F : -1.0F);
        Matrix4f facing = facing(state);
        // Only the facing rotation is applied, not the door motion; transformDirection ignores
        // translation.
        facing.transformDirection(inward); // the block axis normal into a world normal
        Vector3f center = facing.transformPosition(new Vector3f(
                (float) (box[0] + box[3]) / 32.0F, (float) (box[1] + box[4]) / 32.0F,
                (float) (box[2] + box[5]) / 32.0F));
        double dx = eye.x - (pos.getX() + center.x);
        double dy = eye.y - (pos.getY() + center.y);
        double dz = eye.z - (pos.getZ() + center.z);
        // A positive dot product places the eye on the inward side of the room center.
        return dx * inward.x + dy * inward.y + dz * inward.z > 0.0;
    }
}
