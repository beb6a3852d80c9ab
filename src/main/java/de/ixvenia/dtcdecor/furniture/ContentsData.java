package de.ixvenia.dtcdecor.furniture;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Slot boxes for furniture that reveal their contents while open, read from
 * {@value RESOURCE} (one entry per furniture id, keyed by part index). All
 * values are model units (1/16 block). Parts without an entry stay empty.
 */
public final class ContentsData {

    /**
     * Entry keys are furniture ids; each value maps a part index, as a decimal string, to an
     * object with "box", "carry" and "surface".
     */
    public static final String RESOURCE = "/b7_decor/contents_boxes.json";

    /**
     * A slot box: room-local bounds ([x0,y0,z0,x1,y1,z1]), the carry joint
     * whose motion the slot follows while the part opens (-1 fixed) and
     * whether it rests on a flat surface (which raises the threshold).
     */
    public record Box(double x0, double y0, double z0, double x1, double y1, double z1,
                      int carry, boolean surface) {

        /** The contents show once the part's openness reaches this. */
        public int threshold() {
            // Openness runs 0-255, so a surface slot needs ceil(255 * 0.35) = ceil(89.25) = 90.
            return (int) Math.ceil(255 * (surface ? VISIBLE_SURFACE : VISIBLE));
        }

        /** The visible openness fraction for animation rates. */
        public float visibleFrom() {
            return surface ? VISIBLE_SURFACE : VISIBLE;
        }
    }

    /** Openness fraction at which the contents show. */
    public static final float VISIBLE = 0.2F;
    /** Openness fraction at which the contents of surface slots show. */
    public static final float VISIBLE_SURFACE = 0.35F;
    /** Most items laid out per box. */
    public static final int MAX_ITEMS = 27;

    /**
     * Volatile because load() publishes the map without holding the lock on its fast path.
     */
    private static volatile Map<String, Box[]> boxes;

    private ContentsData() {
    }

    /** The slot box of one part of a json entry, or null when none is defined. */
    public static @Nullable Box box(String id, int part) {
        Box[] parts = load().get(id);
        // An out-of-range part, and any index the json skipped, both give null.
        return parts != null && part >= 0 && part < parts.length ? parts[part] : null;
    }

    /** True when the json defines slots for the entry. */
    public static boolean any(String id) {
        return load().containsKey(id);
    }

    private static Map<String, Box[]> load() {
        // The field is read once into a local, so the fast path costs one volatile read.
        Map<String, Box[]> found = boxes;
        if (found == null) {
            synchronized (ContentsData.class) {
                if (boxes == null) {
                    boxes = read();
                }
                found = boxes;
            }
        }
        return found;
    }

    private static Map<String, Box[]> read() {
        try (InputStream in = ContentsData.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                // A missing resource leaves every furniture without contents, with no warning.
                return Map.of();
            }
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Box[]> parsed = new HashMap<>();
            for (Map.Entry<String, JsonElement> object : root.entrySet()) {
                JsonObject parts = object.getValue().getAsJsonObject();
                int count = 0;
                for (String key : parts.keySet()) {
                    // The array is sized by the highest index, so keys need not be contiguous;
                    // gaps stay null. A non-numeric or negative key throws and the whole file is
                    // dropped.
                    count = Math.max(count, Integer.parseInt(key) + 1);
                }
                Box[] list = new Box[count];
                for (Map.Entry<String, JsonElement> part : parts.entrySet()) {
                    JsonObject cell = part.getValue().getAsJsonObject();
                    JsonArray nums = cell.getAsJsonArray("box");
                    // "box" needs at least six numbers and "carry" and "surface" are required; a
                    // missing one throws and discards every entry, not only this one.
                    list[Integer.parseInt(part.getKey())] = new Box(
                            nums.get(0).getAsDouble(), nums.get(1).getAsDouble(),
                            nums.get(2).getAsDouble(), nums.get(3).getAsDouble(),
                            nums.get(4).getAsDouble(), nums.get(5).getAsDouble(),
                            cell.get("carry").getAsInt(), cell.get("surface").getAsBoolean());
                }
                parsed.put(object.getKey(), list);
            }
            // Immutable, so every thread that reads it through load() can share it.
            return Map.copyOf(parsed);
        } catch (Exception e) {
            LogUtils.getLogger().warn("DTC Decor: unreadable {} ({}); contents stay hidden",
                    RESOURCE, e.toString());
            return Map.of();
        }
    }

    // grid layout
    // ----------------------------------------------------------------------

    /**
     * One item inside a slot box: its compartment slot, the room-local cell
     * position and the footprint its render fits into (also used for picking).
     */
    public record Cell(int slot, double x, double y, double z, double size, boolean flat, float yaw) {

        /** Pick bounds in box units ([x0,y0,z0,x1,y1,z1]). */
        public double[] pickBox() {
            // Flat items get a fixed 1-unit tall pick box; blocks get a cube of their render size,
            // standing on y and centred on x/z.
            double height = flat ? 1.0 : size;
            double half = size / 2.0;
            return new double[]{x - half, y, z - half, x + half, y + height, z + half};
        }
    }

    /**
     * Spreads the non-empty stacks over the box: a grid over the footprint,
     * with blocks taking 60% of a cell and flat items 85%. Stacks beyond
     * {@value #MAX_ITEMS} are omitted. Deterministic per seed and slot.
     */
    public static List<Cell> layout(Box box, List<ItemStack> stacks, long seed) {
        // Counting stops at the MAX_ITEMS-th non-empty stack, so later stacks are never placed.
        int count = 0;
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty() && ++count >= MAX_ITEMS) {
                break;
            }
        }

        List<Cell> cells = new ArrayList<>(count);
        if (count == 0) {
            return cells;
        }

        double sizeX = box.x1 - box.x0;
        double sizeZ = box.z1 - box.z0;
        double sizeY = box.y1 - box.y0;

        // grid with the largest cells that fits the footprint
        int gridX = 1;
        int gridZ = 1;
        double cell = -1.0;
        // Tries every column count, using ceil(count / nx) rows, and keeps the one with the
        // largest square cell. On a 12x6 footprint with 4 items, nx=2, 3 and 4 all give 3 units;
        // the 1e-6 margin keeps the first, so the grid is 2x2.
        for (int nx = 1; nx <= count; nx++) {
            int nz = (count + nx - 1) / nx;
            double fit = Math.min(sizeX / nx, sizeZ / nz);
            if (fit > cell + 1.0e-6) {
                cell = fit;
                gridX = nx;
                gridZ = nz;
            }
        }
        // cells are capped at 6 units; below 2.5 units the grid uses fixed 2.5-unit cells
        if (cell >= 2.5) {
            // The cap only shrinks the render size; positions below still spread over the full
            // footprint.
            cell = Math.min(6.0, cell);
            gridZ = (count + gridX - 1) / gridX;
        } else {
            // Too small a footprint gets as many 2.5-unit cells as fit, at least one. A 4x4 box
            // with 9 items gets a 1x1 grid, so each item sits on its own layer, 1 unit above the
            // last.
            cell = 2.5;
            gridX = Math.max(1, (int) Math.floor(sizeX / cell));
            gridZ = Math.max(1, (int) Math.floor(sizeZ / cell));
        }

        // items stack in layers once the footprint is full
        int perLayer = gridX * gridZ;
        int number = 0;
        for (int slot = 0; slot < stacks.size() && number < count; slot++) {
            ItemStack stack = stacks.get(slot);
            if (stack.isEmpty()) {
                continue;
            }
            int layer = number / perLayer;
            int index = number % perLayer;
            // Centres are spaced by footprint / grid count, not by cell, so the grid always spans
            // the whole box.
            double posX = box.x0 + (index % gridX + 0.5) * sizeX / gridX;
            double posZ = box.z0 + (index / gridX + 0.5) * sizeZ / gridZ;
            // The 0.05 lift keeps items off the box floor.
            double posY = box.y0 + 0.05 + layer * 1.0;
            // Anything that is not a BlockItem lies flat.
            boolean flat = !(stack.getItem() instanceof BlockItem);
            double render = flat ? 0.85 * cell : 0.6 * cell;
            if (!flat) {
                // blocks are capped: on a surface at 2.5 units, in a deep box
                // by the height left above their layer
                render = box.surface ? Math.min(render, 2.5)
                        : Math.min(render, Math.max(1.5, sizeY - 0.1 - layer * 1.0));
            }
            // deterministic yaw within +-20 degrees from seed and slot
            long mixed = seed * 0x9E3779B97F4A7C15L ^ slot * 0xC2B2AE3D27D4EB4FL;
            mixed ^= mixed >>> 29;
            float yaw = (float) (((mixed & 0xFFFF) / 65535.0 - 0.5) * 40.0);
            cells.add(new Cell(slot, posX, posY, posZ, render, flat, yaw));
            // number counts placed items only; the cell keeps the real slot so a take hits the
            // right stack.
            number++;
        }
        return cells;
    }

    // room <-> box space
    // ----------------------------------------------------------------------

    /** Room-local pose of the scene: the yaw about the block center (0.5). */
    public static Matrix4f facing(int yaw) {
        // Translate, rotate, translate back turns the scene about the block centre rather than the
        // corner.
        return new Matrix4f().translate(0.5F, 0.0F, 0.5F)
                .rotateY((float) Math.toRadians(-yaw))
                .translate(-0.5F, 0.0F, -0.5F);
    }

    /**
     * The matrix taking a cell's local box outline to room-local space: the
     * facing plus the carry joint's motion at the given progress.
     */
    public static Matrix4f roomPose(FurnitureData.Furniture data, int yaw, int part, Box box, float progress) {
        Matrix4f pose = facing(yaw);
        // Carry -1, an unknown part or a joint index past the part's joints leaves just the
        // facing.
        if (box.carry >= 0 && part >= 0 && part < data.parts().size()) {
            List<FurnitureData.Joint> joints = data.parts().get(part).joints();
            if (box.carry < joints.size()) {
                pose.mul(joints.get(box.carry).motion(progress));
            }
        }
        return pose;
    }

    /** World-space bounds of a cell's pick box under the room pose. */
    public static AABB worldBox(BlockPos pos, Matrix4f room, Cell cell) {
        double[] b = cell.pickBox();
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float maxZ = -Float.MAX_VALUE;
        Vector3f corner = new Vector3f();
        // All eight corners are transformed because a rotated box's extent is not given by two
        // corners; the result is the enclosing axis-aligned box.
        for (int i = 0; i < 8; i++) {
            float x = (i & 1) == 0 ? (float) b[0] : (float) b[3];
            float y = (i & 2) == 0 ? (float) b[1] : (float) b[4];
            float z = (i & 4) == 0 ? (float) b[2] : (float) b[5];
            // Box units are sixteenths of a block; the pose works in blocks.
            room.transformPosition(x / 16.0F, y / 16.0F, z / 16.0F, corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            minZ = Math.min(minZ, corner.z);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
            maxZ = Math.max(maxZ, corner.z);
        }
        return new AABB(pos.getX() + minX, pos.getY() + minY, pos.getZ() + minZ,
                pos.getX() + maxX, pos.getY() + maxY, pos.getZ() + maxZ);
    }

    /**
     * Distance along the view ray to where a box is first hit: 0 when the ray
     * starts inside the box, -1 on a miss.
     */
    public static double clip(AABB box, Vec3 from, Vec3 to) {
        // The contains check gives 0 when the ray starts inside the box.
        return box.clip(from, to)
                .map(hit -> hit.distanceTo(from))
                .orElse(box.contains(from) ? 0.0 : -1.0);
    }

    /** Distance in blocks from a point to a box, 0 inside. */
    public static double distance(AABB box, Vec3 point) {
        // Each axis contributes only its gap outside the box, so a point 3 below and 4 beside
        // gives 5.
        double dx = Math.max(Math.max(box.minX - point.x, 0.0), point.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - point.y, 0.0), point.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - point.z, 0.0), point.z - box.maxZ);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
