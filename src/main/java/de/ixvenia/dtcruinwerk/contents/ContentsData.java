package de.ixvenia.dtcruinwerk.contents;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.ixvenia.dtcruinwerk.Catalog;
import de.ixvenia.dtcruinwerk.motion.Motion;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Gemeinsame Vorgaben fuer Vorschau und Griff: wann ein Ruum lesbar ist, welche Quader in ihm liegen und ob ein
 * Strahl auf einen trifft.
 *
 * <p>Eine Kammer zaehlt ab {@link #VISIBLE} Ladung als sichtbar und interaktiv, ein Auflager-Ruum erst ab
 * {@link #VISIBLE_SURFACE}.
 */
public final class ContentsData {

    /** Kammer sichtbar ab dieser Ladung. */
    public static final float VISIBLE = 0.2F;

    /** Auflager sichtbar ab dieser Ladung. */
    public static final float VISIBLE_SURFACE = 0.35F;

    /** Hoechstzahl nicht-leerer Stacks, die ein Ruum zeigt. */
    public static final int MAX_ITEMS = 27;

    private ContentsData() {
    }

    /**
     * Ein Ruum: Box in Bauteilkoordinaten, mitfahrend oder stehend, und Auflager-Eigenschaft.
     */
    public record Room(double x0, double y0, double z0, double x1, double y1, double z1, boolean carry,
                       boolean surface) {

        /** Liest Box, Mitfahr-Flag und Auflager-Marke aus dem {@code room}-Objekt, oder null ohne eines. */
        public static @Nullable Room parse(JsonObject json) {
            // A missing "room" yields null. A missing "carry" or "surface", or a box with fewer
            // than six entries, throws instead.
            if (!json.has("room")) {
                return null;
            }
            JsonObject roomJson = json.getAsJsonObject("room");
            JsonArray box = roomJson.getAsJsonArray("box");
            return new Room(box.get(0).getAsDouble(), box.get(1).getAsDouble(), box.get(2).getAsDouble(),
                    box.get(3).getAsDouble(), box.get(4).getAsDouble(), box.get(5).getAsDouble(),
                    roomJson.get("carry").getAsBoolean(), roomJson.get("surface").getAsBoolean());
        }

        /** Die Ladung, ab der dieser Ruum sichtbar wird und interaktiv ist. */
        public float visibleFrom() {
            return surface ? VISIBLE_SURFACE : VISIBLE;
        }

        /** Dieselbe Grenze in Stufen 0..255. */
        public int threshold() {
            // For example, 255 * 0.2 = 51 for a chamber and ceil(255 * 0.35) = ceil(89.25) = 90
            // for a surface.
            return (int) Math.ceil(255 * visibleFrom());
        }
    }

    /**
     * Ein Quader im Raum, in Bauteilkoordinaten. Flache Items bekommen eine Trefferbox von 1 Hoehe.
     */
    public record Cell(int slot, double x, double y, double z, double size, boolean flat, float yaw) {

        /** Trefferbox in Bauteilkoordinaten. */
        public double[] pickBox() {
            // Flat items always get height 1, whatever their size.
            double h = flat ? 1 : size;
            double r = size / 2;
            // Centred on x and z, with the bottom resting at y.
            return new double[]{x - r, y, z - r, x + r, y + h, z + r};
        }
    }

    /**
     * Der Ruum einer Partnummer, oder null: Nummer ausserhalb der Liste oder Kammer ohne Bewegung.
     */
    public static @Nullable Room room(MotionBlockEntity cbe, int quarter) {
        List<Catalog.Compartment> comps = cbe.comps();
        // Guards both the index range and chambers that have no motion.
        return quarter < 0 || quarter >= comps.size() || comps.get(quarter).motion() == null
                ? null : comps.get(quarter).room();
    }

    /**
     * Das Layout aller sichtbaren Quader eines Ruums in Bauteilkoordinaten. Die Stacks werden in einem Raster ueber
     * die Grundflaeche verteilt; passen sie nicht in eine Lage, stapeln sie in weiteren Lagen.
     */
    public static List<Cell> layout(Room room, List<ItemStack> stacks, long seed) {
        // Hoechstens MAX_ITEMS nicht-leere Stacks zaehlen.
        int n = 0;
        // Stops once MAX_ITEMS non-empty stacks are counted. Empty stacks never count.
        for (ItemStack st : stacks) {
            if (!st.isEmpty() && ++n >= MAX_ITEMS) {
                break;
            }
        }
        List<Cell> out = new ArrayList<>(n);
        if (n == 0) {
            return out;
        }

        double sx = room.x1 - room.x0, sz = room.z1 - room.z0;
        double top = room.y1 - room.y0;
        // Spaltenzahl mit der groesstmoeglichen Kantenlaenge waehlen.
        int cols = 1;
        double best = -1;
        // Tries every column count. For a 12 x 6 floor with n = 4, c = 2 gives an edge of min(6,
        // 3) = 3. Larger c only ties, and the 1e-6 margin keeps the smallest c on a tie.
        for (int c = 1; c <= n; c++) {
            int rows = (n + c - 1) / c;
            double edge = Math.min(sx / c, sz / rows);
            if (edge > best + 1e-6) {
                best = edge;
                cols = c;
            }
        }
        double cell;
        int rows;
        // In this branch cols * rows >= n, so every stack stays in layer 0.
        if (best >= 2.5) {
            // Passt in eine Lage.
            cell = Math.min(6.0, best);
            // The cell is capped at 6 so a few stacks in a wide room stay small.
            rows = (n + cols - 1) / cols;
        } else {
            // Zu viele fuer eine Lage: feste Zellgroesse, der Rest stapelt.
            cell = 2.5;
            // The floor is at least 1, so perLayer is never 0 and the division below is safe.
            cols = Math.max(1, (int) Math.floor(sx / cell));
            rows = Math.max(1, (int) Math.floor(sz / cell));
        }
        int perLayer = cols * rows;

        int placed = 0;
        for (int i = 0; i < stacks.size() && placed < n; i++) {
            ItemStack st = stacks.get(i);
            if (st.isEmpty()) {
                continue;
            }
            int layer = placed / perLayer;
            int local = placed % perLayer;
            int cx = local % cols;
            int cz = local / cols;
            // Positions spread over the whole floor (sx / cols). The cell only sets the item size.
            double x = room.x0 + (cx + 0.5) * sx / cols;
            double z = room.z0 + (cz + 0.5) * sz / rows;
            // Layers sit 1 unit apart, lifted 0.05 off the floor.
            double y = room.y0 + 0.05 + layer * 1.0;
            // Anything that is not a BlockItem is drawn flat.
            boolean flat = !(st.getItem() instanceof BlockItem);
            double size;
            if (!flat) {
                size = 0.6 * cell; // Bloecke deutlich kleiner als das Feld
                if (room.surface) {
                    size = Math.min(size, 2.5);
                } else {
                    // Geschlossen muss der Block unter die Decke passen.
                    size = Math.min(size, Math.max(1.5, top - 0.1 - layer * 1.0));
                }
            } else {
                size = 0.85 * cell;
            }
            // Mixes seed and stack index, so the same block and slot always get the same yaw. The
            // yaw spans -20..20: (h & 0xFFFF) / 65535 lies in 0..1, shifted by -0.5 and scaled by
            // 40.
            long h = (seed * 0x9E3779B97F4A7C15L) ^ (i * 0xC2B2AE3D27D4EB4FL);
            h ^= h >>> 29;
            float yaw = (float) ((((h & 0xFFFF) / 65535.0) - 0.5) * 40.0);
            // The slot is the index in the full stack list, empty stacks included, so take() can
            // address it.
            out.add(new Cell(i, x, y, z, size, flat, yaw));
            placed++;
        }
        return out;
    }

    /** Transform des Ruums: Ausrichtung des Blocks, mitfahrende Ruums folgen zusaetzlich der Bewegung. */
    public static Matrix4f roomPose(MotionBlockEntity cbe, int quarter, Room room, float t) {
        // Only carry rooms add the motion pose on top of the block's facing. Fixed rooms ignore t.
        Matrix4f world = Motion.facing(cbe.quarters());
        Motion draw = cbe.motion(quarter);
        if (room.carry && draw != null) {
            draw.pose(t, world);
        }
        return world;
    }

    /** Weltbox eines Quaders: seine Trefferbox transformiert und um den Block gelegt. */
    public static AABB worldBox(BlockPos anchor, Matrix4f pose, Cell cell) {
        double[] b = cell.pickBox();
        // Alle acht Eckpunkte transformieren und die umschliessende Box bilden.
        float minX = Float.MAX_VALUE, minY = minX, minZ = minX;
        float maxX = -minX, maxY = maxX, maxZ = maxX;
        Vector3f c = new Vector3f();
        // Rotation can tilt the box, so all eight corners are transformed and enclosed. Each bit
        // of i picks the min or max on one axis.
        for (int i = 0; i < 8; i++) {
            // Room coordinates are sixteenths of a block; dividing by 16 gives block units.
            pose.transformPosition(
                    (float) ((i & 1) == 0 ? b[0] : b[3]) / 16.0F,
                    (float) ((i & 2) == 0 ? b[1] : b[4]) / 16.0F,
                    (float) ((i & 4) == 0 ? b[2] : b[5]) / 16.0F, c);
            minX = Math.min(minX, c.x);
            minY = Math.min(minY, c.y);
            minZ = Math.min(minZ, c.z);
            maxX = Math.max(maxX, c.x);
            maxY = Math.max(maxY, c.y);
            maxZ = Math.max(maxZ, c.z);
        }
        return new AABB(anchor.getX() + minX, anchor.getY() + minY, anchor.getZ() + minZ,
                anchor.getX() + maxX, anchor.getY() + maxY, anchor.getZ() + maxZ);
    }

    /**
     * Abstand vom Start bis zum Eintritt des Strahls in die Box; 0, wenn der Start in der Box liegt, sonst -1.
     */
    public static double clip(AABB box, Vec3 from, Vec3 to) {
        // clip finds no entry point when the ray starts inside the box, so contains() supplies the
        // 0 result.
        return box.clip(from, to).map(hit -> hit.distanceTo(from)).orElse(box.contains(from) ? 0.0 : -1.0);
    }

    /** Entfernung vom Auge bis zur Box - kuerzeste Strecke, nicht nur zur Mitte. */
    public static double distance(AABB box, Vec3 eye) {
        // Per axis, this is 0 inside the box span, else the gap to the nearer face.
        double dx = Math.max(Math.max(box.minX - eye.x, 0), eye.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - eye.y, 0), eye.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - eye.z, 0), eye.z - box.maxZ);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
