package de.ixvenia.dtcfurniture.catalog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * One movable part of a catalog piece: a drawer that slides or a door or lid that turns about a
 * hinge. All lengths are in model sixteenths, in the unturned model frame (the piece faces north,
 * its front is +z).
 *
 * @param index    position of the part in its list
 * @param slide    true for a slide, false for a hinge
 * @param axis     slide direction or hinge axis: {@code 'x'}, {@code 'y'} or {@code 'z'}
 * @param travel   how far a slide moves when fully open, in sixteenths; 0 for a hinge
 * @param pivot    hinge point in sixteenths from the block corner ({x, y, z})
 * @param maxAngle signed hinge angle in degrees when fully open; 0 for a slide
 * @param slotFrom first container slot the part holds (inclusive)
 * @param slotTo   end of the part's slot range (exclusive)
 * @param handle   click box {min x, y, z, max x, y, z} in sixteenths
 * @param model    standalone model drawn for the part, or null for none
 * @param pieces   boxes {min x, y, z, max x, y, z} that move with the part, for clearance checks
 */
public record PartSpec(int index, boolean slide, char axis, float travel, float[] pivot, float maxAngle,
                       int slotFrom, int slotTo, double[] handle, @Nullable Identifier model,
                       double[][] pieces) {

    /** Keys a part object may carry in the catalog. */
    private static final Set<String> KEYS =
            Set.of("motion", "axis", "travel", "pivot", "angle", "slots", "handle", "model", "pieces");

    /**
     * The pose of the part at {@code t} (0 closed, 1 fully open) in block units, relative to the
     * block corner: a translation along the axis for a slide, a turn about the pivot for a hinge.
     */
    public Matrix4f motion(float t) {
        if (slide) {
            float distance = travel * t / 16.0F;
            return new Matrix4f().translate(
                    axis == 'x' ? distance : 0.0F,
                    axis == 'y' ? distance : 0.0F,
                    axis == 'z' ? distance : 0.0F);
        }
        float px = pivot[0] / 16.0F;
        float py = pivot[1] / 16.0F;
        float pz = pivot[2] / 16.0F;
        float radians = (float) Math.toRadians(maxAngle * t);
        // Translate, turn, translate back: the part turns about the pivot.
        Matrix4f matrix = new Matrix4f().translate(px, py, pz);
        switch (axis) {
            case 'x' -> matrix.rotateX(radians);
            case 'z' -> matrix.rotateZ(radians);
            default -> matrix.rotateY(radians);
        }
        return matrix.translate(-px, -py, -pz);
    }

    /**
     * Reads one part object of the catalog. {@code motion} is {@code "slide"} (needs a positive
     * {@code travel}) or {@code "hinge"} (needs {@code pivot} and {@code angle}); {@code slots} is
     * the slot range {@code [from, to]}; {@code handle} defaults to the bounding box of the
     * pieces, or the whole block without pieces.
     */
    static PartSpec parse(JsonObject json, int index, int containerSlots) {
        for (String key : json.keySet()) {
            if (!KEYS.contains(key)) throw new IllegalArgumentException("unknown part key '" + key + "'");
        }
        String motion = CatalogJson.string(json, "motion");
        boolean slide = switch (motion) {
            case "slide" -> true;
            case "hinge" -> false;
            default -> throw new IllegalArgumentException("motion must be slide or hinge, got '" + motion + "'");
        };
        String axisName = CatalogJson.string(json, "axis");
        if (!axisName.equals("x") && !axisName.equals("y") && !axisName.equals("z")) {
            throw new IllegalArgumentException("axis must be x, y or z, got '" + axisName + "'");
        }
        float travel = 0.0F;
        float[] pivot = new float[3];
        float angle = 0.0F;
        if (slide) {
            travel = (float) CatalogJson.number(json, "travel");
            if (travel <= 0.0F) throw new IllegalArgumentException("travel must be positive, got " + travel);
        } else {
            double[] p = CatalogJson.numbers(json.get("pivot"), 3, "pivot");
            pivot = new float[]{(float) p[0], (float) p[1], (float) p[2]};
            angle = (float) CatalogJson.number(json, "angle");
            if (angle == 0.0F) throw new IllegalArgumentException("a hinge needs a non-zero angle");
        }
        int slotFrom = 0;
        int slotTo = 0;
        if (json.has("slots")) {
            double[] range = CatalogJson.numbers(json.get("slots"), 2, "slots");
            slotFrom = (int) range[0];
            slotTo = (int) range[1];
            if (slotFrom < 0 || slotTo < slotFrom || slotTo > containerSlots) {
                throw new IllegalArgumentException("slots [" + slotFrom + ", " + slotTo
                        + "] must lie within 0.." + containerSlots);
            }
        }
        double[][] pieces = new double[0][];
        if (json.has("pieces")) {
            JsonArray array = json.getAsJsonArray("pieces");
            pieces = new double[array.size()][];
            for (int i = 0; i < array.size(); i++) {
                pieces[i] = CatalogJson.box(array.get(i), "pieces");
            }
        }
        double[] handle = json.has("handle") ? CatalogJson.box(json.get("handle"), "handle") : hull(pieces);
        JsonElement model = json.get("model");
        Identifier modelId = model == null || model.isJsonNull() ? null : Identifier.parse(model.getAsString());
        return new PartSpec(index, slide, axisName.charAt(0), travel, pivot, angle, slotFrom, slotTo,
                handle, modelId, pieces);
    }

    /** The bounding box of the pieces, or the whole block when there are none. */
    private static double[] hull(double[][] pieces) {
        if (pieces.length == 0) return new double[]{0, 0, 0, 16, 16, 16};
        double[] hull = pieces[0].clone();
        for (double[] piece : pieces) {
            for (int axis = 0; axis < 3; axis++) {
                hull[axis] = Math.min(hull[axis], piece[axis]);
                hull[axis + 3] = Math.max(hull[axis + 3], piece[axis + 3]);
            }
        }
        return hull;
    }
}
