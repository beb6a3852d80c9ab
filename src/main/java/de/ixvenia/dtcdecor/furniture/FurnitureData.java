package de.ixvenia.dtcdecor.furniture;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.jspecify.annotations.Nullable;

/**
 * Furniture definitions read from {@code furniture.json}: which models make up a piece, its
 * compartments and how they move.
 *
 * <p>Selectors are absolute coordinates inside the authored 16-unit space; {@link #toModel} turns a
 * position in the yawed block back into model space.
 */
public final class FurnitureData {
    /**
     * Classpath resource. When it is absent, read() yields an empty map, so get() returns null for
     * every id.
     */
    public static final String RESOURCE = "/b7_decor/furniture.json";

    /**
     * Volatile so the unsynchronised read in load() sees either null or a fully built map, never a
     * half-published one.
     */
    private static volatile Map<String, Furniture> all;

    private FurnitureData() {
    }

    /** One furniture piece as the player knows it. */
    public record Furniture(
        String id,
        Identifier staticModel,
        /** State facing to the yaw it must be turned by so the model fits the selectors. */
        Map<Direction, Integer> yaw,
        List<Part> parts,
        boolean moving
    ) {
        /** The yaw a block in {@code state} needs so its model matches the compartments. */
        public int yaw(BlockState state) {
            // A block without horizontal facing, or with a facing the yaw map does not list, gets
            // yaw 0.
            return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? yaw.getOrDefault(state.getValue(BlockStateProperties.HORIZONTAL_FACING), 0) : 0;
        }

        /** Slots across all compartments. */
        public int capacity() {
            // Sums whole-row capacities, not the configured slot counts.
            return parts.stream().mapToInt(Part::capacity).sum();
        }

        /** Where {@code index}'s part begins in the block's one inventory. */
        public int offset(int index) {
            // The loop stops at parts.size(), so an index past the end yields the total capacity,
            // and an index of 0 or below yields 0. Example: parts with 5 and 12 slots have
            // capacities 9 and 18, so offset(1) = 9 and offset(2) = 27.
            int offset = 0;
            for (int i = 0; i < index && i < parts.size(); i++) {
                offset += parts.get(i).capacity();
            }
            return offset;
        }
    }

    /** A compartment: what is inside it and the face it extends through. */
    public record Part(
        String id,
        String label,
        int slots,
        String mechanism,
        String sound,
        /** Loot table family under {@code furniture/}. */
        String loot,
        /** {@code min x/y/z, max x/y/z} of the face the player hits, in the authored 16-unit space. */
        double[] selector,
        List<Joint> joints
    ) {
        public boolean moves() {
            return !joints.isEmpty();
        }

        /** Rows of the compartment's grid, between one and six. */
        public int rows() {
            // Ceiling division by nine, clamped. Example: 10 slots gives 18 / 9 = 2 rows; 0 or
            // negative slots gives 1 row; 60 slots gives 6 rows (54 slots).
            return Math.max(1, Math.min(6, (slots + 8) / 9));
        }

        /** Slots this compartment holds: full rows of nine. */
        public int capacity() {
            return rows() * 9;
        }

        public String lootTable() {
            // The size suffix comes from the configured slots, not the capacity: up to 6 is s, up
            // to 16 is m, otherwise l. Example: slots 12 with loot "desk" gives
            // "furniture/desk_m".
            return "furniture/" + loot + "_" + (slots <= 6 ? "s" : slots <= 16 ? "m" : "l");
        }

        /** The joint driving the whole compartment: the first of its joints. */
        public Joint drive() {
            // Throws on a part without joints, that is, one where moves() is false.
            return joints.getFirst();
        }
    }

    /** A rotation plus translation of one moving model. */
    public record Joint(
        Identifier model,
        double[] pivot,
        double[] translation,
        /** The configured axis: unit X, Y or Z for hinges, the normalised stored vector for free axes. */
        Vec3 axis,
        double angle,
        /** Per element, the eight corners of its box after the element's own rotation. */
        List<List<Vec3>> elements
    ) {
        /** Sliding parts carry no rotation. */
        public boolean slide() {
            // Exact comparison: only an angle of exactly 0 counts as translation only.
            return angle == 0;
        }

        /** How far the part travels, in blocks. */
        public double travel() {
            // Length of the translation in model units, converted to blocks. Example: (0, 0, 8)
            // travels 0.5 blocks.
            return Math.sqrt(translation[0] * translation[0] + translation[1] * translation[1]
                + translation[2] * translation[2]) / 16;
        }

        /** The transform of the model at {@code progress}, in blocks. */
        public Matrix4f motion(float progress) {
            // Applied to a point, the rotation about the pivot happens first and the translation
            // last. pose() must keep this order, or the drawn model and the computed points drift
            // apart.
            var motion = new Matrix4f().translate(
                (float) (translation[0] * progress / 16),
                (float) (translation[1] * progress / 16),
                (float) (translation[2] * progress / 16)
            );
            if (angle != 0) {
                motion.translate((float) pivot[0] / 16, (float) pivot[1] / 16, (float) pivot[2] / 16);
                // The angle is in degrees and scales with progress, so progress 0 is the resting
                // pose.
                motion.rotate(new Quaternionf().rotationAxis((float) Math.toRadians(angle * progress),
                    (float) axis.x, (float) axis.y, (float) axis.z));
                motion.translate((float) -pivot[0] / 16, (float) -pivot[1] / 16, (float) -pivot[2] / 16);
            }
            return motion;
        }

        /**
         * Where a point given at its resting position is at {@code progress}.
         *
         * <p>The same operation as {@link #motion}, applied to a single point.
         */
        public Vec3 pose(Vec3 point, double progress) {
            // Pivot in blocks, matching the block-scaled points built by corners().
            Vec3 pivotVec = new Vec3(pivot[0] / 16, pivot[1] / 16, pivot[2] / 16);
            Vec3 rotated = point;
            if (angle != 0) {
                Vector3d relative = new Matrix3d()
                    .rotation(Math.toRadians(angle * progress), axis.x, axis.y, axis.z)
                    .transform(new Vector3d(point.x - pivotVec.x, point.y - pivotVec.y, point.z - pivotVec.z));
                rotated = new Vec3(relative.x + pivotVec.x, relative.y + pivotVec.y, relative.z + pivotVec.z);
            }
            // Translation is added after the rotation, as in motion().
            return rotated.add(translation[0] * progress / 16,
                translation[1] * progress / 16, translation[2] * progress / 16);
        }
    }

    public static @Nullable Furniture get(String id) {
        return load().get(id);
    }

    public static Map<String, Furniture> load() {
        // Local copy so the fast path reads the volatile field only once.
        var loaded = all;
        if (loaded != null) {
            return loaded;
        }
        synchronized (FurnitureData.class) {
            // Checked again under the lock so that racing threads run read() only once.
            if (all == null) {
                all = read();
            }
            return all;
        }
    }

    private static Map<String, Furniture> read() {
        try (var in = FurnitureData.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                // The empty result is cached like any other, so it is never retried.
                return Map.of();
            }
            var root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            var result = new HashMap<String, Furniture>();
            for (var entry : root.entrySet()) {
                result.put(entry.getKey(), furniture(entry.getKey(), entry.getValue().getAsJsonObject()));
            }
            return Map.copyOf(result);
        } catch (Exception e) {
            // Any missing key, wrong type or wrong array length fails the whole file. Since all
            // stays null, the next load() tries again.
            throw new IllegalStateException("Could not read " + RESOURCE, e);
        }
    }

    private static Furniture furniture(String id, JsonObject json) {
        var yaw = new HashMap<Direction, Integer>();
        for (var entry : json.getAsJsonObject("yaw").entrySet()) {
            // Keys that are not direction names are skipped.
            var facing = Direction.byName(entry.getKey());
            if (facing != null) {
                // Normalised into 0..359. Example: -90 becomes 270, and 450 becomes 90.
                yaw.put(facing, Math.floorMod(entry.getValue().getAsInt(), 360));
            }
        }
        var parts = new ArrayList<Part>();
        for (var element : json.getAsJsonArray("parts")) {
            var part = element.getAsJsonObject();
            var joints = new ArrayList<Joint>();
            for (var joint : part.getAsJsonArray("joints")) {
                joints.add(joint(joint.getAsJsonObject()));
            }
            parts.add(new Part(
                part.get("id").getAsString(), part.get("label").getAsString(),
                part.get("slots").getAsInt(), part.get("mechanism").getAsString(),
                part.get("sound").getAsString(), part.get("loot").getAsString(),
                doubles(part.getAsJsonArray("selector"), 6),
                List.copyOf(joints)
            ));
        }
        // "moving" is optional and defaults to false.
        return new Furniture(id, Identifier.parse(json.get("static").getAsString()), Map.copyOf(yaw),
            List.copyOf(parts), json.has("moving") && json.get("moving").getAsBoolean());
    }

    private static Joint joint(JsonObject json) {
        // axis_vector is read at any length (-1), but only exactly three numbers are used;
        // anything else falls back to the axis letter.
        var vector = json.has("axis_vector") ? doubles(json.getAsJsonArray("axis_vector"), -1) : new double[0];
        Vec3 axis;
        if (vector.length == 3) {
            axis = new Vec3(vector[0], vector[1], vector[2]).normalize();
        } else {
            // Any axis letter other than x or z means Y.
            axis = switch (json.get("axis").getAsString()) {
                case "x" -> new Vec3(1, 0, 0);
                case "z" -> new Vec3(0, 0, 1);
                default -> new Vec3(0, 1, 0);
            };
        }
        var elements = new ArrayList<List<Vec3>>();
        for (var element : json.getAsJsonArray("elements")) {
            elements.add(corners(element.getAsJsonObject()));
        }
        return new Joint(Identifier.parse(json.get("model").getAsString()),
            doubles(json.getAsJsonArray("pivot"), 3), doubles(json.getAsJsonArray("translation"), 3), axis,
            json.get("angle").getAsDouble(), List.copyOf(elements));
    }

    private static List<Vec3> corners(JsonObject element) {
        var from = doubles(element.getAsJsonArray("from"), 3);
        var to = doubles(element.getAsJsonArray("to"), 3);
        var rotation = new Matrix3d();
        var origin = Vec3.ZERO;
        if (element.has("rotation")) {
            var rot = element.getAsJsonObject("rotation");
            var point = doubles(rot.getAsJsonArray("origin"), 3);
            // Origin is in blocks, so it matches the corners scaled by 1/16 below.
            origin = new Vec3(point[0] / 16, point[1] / 16, point[2] / 16);
            var angle = Math.toRadians(rot.get("angle").getAsDouble());
            rotation = switch (rot.get("axis").getAsString()) {
                case "x" -> new Matrix3d().rotationX(angle);
                case "z" -> new Matrix3d().rotationZ(angle);
                default -> new Matrix3d().rotationY(angle);
            };
            if (rot.has("rescale") && rot.get("rescale").getAsBoolean()) {
                // Stretch the two off-axes so the rotated box keeps its extent.
                double undiagonal = Math.abs(angle) > Math.PI / 4 ? Math.PI / 2 - Math.abs(angle) : Math.abs(angle);
                double factor = 1 / Math.cos(undiagonal);
                var scale = new Vector3d(1, 1, 1);
                switch (rot.get("axis").getAsString()) {
                    case "x" -> scale.set(1, factor, factor);
                    case "z" -> scale.set(factor, factor, 1);
                    default -> scale.set(factor, 1, factor);
                }
                // Multiplies the scale onto the right of the rotation, so a point is stretched
                // before it is turned.
                rotation.scale(scale);
            }
        }
        var result = new ArrayList<Vec3>(8);
        // Bits 0, 1 and 2 of i choose from or to for x, y and z. Example: i = 0 is the from
        // corner, i = 7 is the to corner, and i = 5 is (to x, from y, to z).
        for (int i = 0; i < 8; i++) {
            var point = new Vec3(
                (i & 1) == 0 ? from[0] : to[0],
                (i & 2) == 0 ? from[1] : to[1],
                (i & 4) == 0 ? from[2] : to[2]
            ).scale(1 / 16.0);
            var turned = rotation.transform(new Vector3d(point.x - origin.x, point.y - origin.y, point.z - origin.z));
            result.add(new Vec3(turned.x + origin.x, turned.y + origin.y, turned.z + origin.z));
        }
        return List.copyOf(result);
    }

    private static double[] doubles(JsonArray array, int expected) {
        // A negative expected count skips the length check.
        if (expected >= 0 && array.size() != expected) {
            throw new IllegalArgumentException("expected " + expected + " numbers, got " + array);
        }
        var result = new double[array.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.get(i).getAsDouble();
        }
        return result;
    }

    /**
     * A position inside the yawed model, rotated back into model space by the piece's own yaw.
     *
     * <p>The turn happens around the block's centre.
     */
    public static Vec3 toModel(int yaw, Vec3 point) {
        // Turns in the xz plane about the block centre (0.5, 0.5); y is untouched. Example: with
        // yaw 90, (1, y, 0.5) maps to (0.5, y, 0).
        var radians = Math.toRadians(yaw);
        double x = point.x - 0.5;
        double z = point.z - 0.5;
        return new Vec3(Math.cos(radians) * x + Math.sin(radians) * z + 0.5, point.y,
            -Math.sin(radians) * x + Math.cos(radians) * z + 0.5);
    }
}
