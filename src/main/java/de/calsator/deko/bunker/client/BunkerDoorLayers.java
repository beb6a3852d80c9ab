package de.calsator.deko.bunker.client;

import de.calsator.deko.bunker.BunkerDoorKind;
import de.calsator.deko.bunker.BunkerDoorMotion;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * The model layers of the bunker doors that are not rollers, with the parts {@link BunkerDoorModel}
 * moves, named as it addresses them. Model space is in pixels, y up, from the master cell's lower
 * corner, for a door facing north; the renderer turns it to the facing and adds the trader gate's
 * z shift, so that shift is taken out of the kind's boxes here.
 *
 * <p>The geometry is the plainest: a static {@code frame} from the kind's frame boxes; each leaf
 * or lid from its share of the closed boxes (a double door splits them at the middle), pivoting
 * at its hinge; and one small block per lock part on its leaf or lid, pivoting at its own centre.
 * The status light of the modern kinds is a {@code led} block on the frame.
 */
public final class BunkerDoorLayers {

    /** Width and height of every door texture ({@code textures/entity/bunker/<id>.png}), in pixels. */
    public static final int TEXTURE_SIZE = 64;

    private static final Set<Direction> ALL_FACES = EnumSet.allOf(Direction.class);
    /** Edge length of a lock part's block, in pixels. */
    private static final float LOCK_PART = 3;

    private BunkerDoorLayers() {
    }

    /** One model part: its path from the root, its pivot and its boxes, both in model space. */
    private record Part(String path, float[] pivot, float[][] boxes) {
    }

    /** The layer of a non-roller kind; an unknown id throws. */
    public static LayerDefinition create(String kindId) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> made = new HashMap<>();
        Map<String, float[]> pivots = new HashMap<>();
        made.put("", mesh.getRoot());
        pivots.put("", new float[3]);
        for (Part part : parts(BunkerDoorKind.byId(kindId))) {
            int slash = part.path().lastIndexOf('/');
            String parent = slash < 0 ? "" : part.path().substring(0, slash);
            float[] from = pivots.get(parent);
            float[] pivot = part.pivot();
            CubeListBuilder cubes = CubeListBuilder.create().texOffs(0, 0);
            for (float[] box : part.boxes()) {
                // Boxes are given relative to their own part's pivot.
                cubes.addBox(box[0] - pivot[0], box[1] - pivot[1], box[2] - pivot[2],
                        box[3] - box[0], box[4] - box[1], box[5] - box[2], ALL_FACES);
            }
            // A child's pose is its pivot relative to its parent's pivot.
            made.put(part.path(), made.get(parent).addOrReplaceChild(part.path().substring(slash + 1), cubes,
                    PartPose.offset(pivot[0] - from[0], pivot[1] - from[1], pivot[2] - from[2])));
            pivots.put(part.path(), pivot);
        }
        return LayerDefinition.create(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    /** The paths of the parts of a non-roller kind ({@code leaf_left/wheel_out}), parents before children. */
    public static Iterable<String> paths(String kindId) {
        List<String> paths = new ArrayList<>();
        for (Part part : parts(BunkerDoorKind.byId(kindId))) {
            paths.add(part.path());
        }
        return paths;
    }

    /** The parts of a kind: the frame, then each leaf or lid followed by its lock parts. */
    private static List<Part> parts(BunkerDoorKind kind) {
        if (kind.isRoller()) {
            throw new IllegalArgumentException("roller kinds have their own layers: " + kind.id());
        }
        float shift = kind.modelShiftZ();
        float[][] closed = shifted(kind.closedBoxes(), shift);
        List<Part> parts = new ArrayList<>();
        parts.add(new Part("frame", new float[3], shifted(kind.frameBoxes(), shift)));
        if (kind.statusLight()) {
            float[] frame = bounds(shifted(kind.frameBoxes(), shift));
            float x = (frame[0] + frame[3]) / 2;
            parts.add(lockPart("frame/led", x, frame[4] - LOCK_PART, frame[5], false));
        }
        BunkerDoorMotion motion = kind.motion();
        // Hatches and cellar doors lie flat: their lock parts sit on top, not on the front.
        boolean flat = kind.isHatch() || motion == BunkerDoorMotion.BILCO;
        String[][] leaves = switch (kind) {
            case CLASSIC_DOUBLE -> new String[][]{{"leaf_left", "wheel_out", "wheel_in", "bar0", "bar1", "rod_up", "rod_dn"},
                    {"leaf_right"}};
            case CLASSIC_SINGLE -> new String[][]{{"leaf", "wheel_out", "wheel_in", "dog0", "dog1", "dog2"}};
            case CLASSIC_HATCH -> new String[][]{{"lid", "wheel_out", "wheel_in", "dog0", "dog1", "dog2"}};
            case CLASSIC_CELLAR -> new String[][]{{"leaf_left", "bar", "wheel_in"}, {"leaf_right"}};
            case MODERN_DOUBLE -> new String[][]{{"leaf_left", "pin0", "pin1"}, {"leaf_right", "pin2", "pin3"}};
            case MODERN_SINGLE -> new String[][]{{"leaf", "pin0", "pin1"}};
            case MODERN_HATCH -> new String[][]{{"lid"}};
            case MODERN_CELLAR -> new String[][]{{"leaf_left"}, {"leaf_right"}};
            case VAULT_DOUBLE -> new String[][]{{"leaf_left", "wheel_out", "wheel_in", "lever_out", "lever_in", "cap_top_left",
                    "cap_bot_left", "strap_left", "car_left"}, {"leaf_right", "cap_top_right", "cap_bot_right", "strap_right", "car_right"}};
            case VAULT_SINGLE -> new String[][]{{"leaf", "wheel_out", "wheel_in", "lever_out", "lever_in", "cap_top", "cap_bot",
                    "cap_side"}};
            case VAULT_HATCH -> new String[][]{{"lid", "wheel_out", "wheel_in", "lever_out"}};
            case VAULT_CELLAR -> new String[][]{{"leaf_left", "wheel_out", "wheel_in", "lever_out"}, {"leaf_right"}};
            case TRADER_GATE -> new String[][]{{"leaf"}};
            default -> throw new IllegalArgumentException(kind.id());
        };
        float[] all = bounds(closed);
        float middle = (all[0] + all[3]) / 2;
        for (int i = 0; i < leaves.length; i++) {
            // A double door's left leaf takes the closed boxes left of the middle, the right leaf
            // those right of it.
            float[][] boxes = leaves.length == 1 ? closed
                    : clipX(closed, i == 0 ? Float.NEGATIVE_INFINITY : middle, i == 0 ? middle : Float.POSITIVE_INFINITY);
            float[] leaf = bounds(boxes);
            boolean right = leaves.length > 1 ? i == 1 : kind == BunkerDoorKind.VAULT_SINGLE;
            String name = leaves[i][0];
            parts.add(new Part(name, hinge(motion, leaf, right), boxes));
            for (int j = 1; j < leaves[i].length; j++) {
                String lock = leaves[i][j];
                // The lock parts spread along the leaf's width, 4 px apart, around its middle.
                float x = (leaf[0] + leaf[3]) / 2 + (j - leaves[i].length / 2f) * 4;
                boolean inner = lock.endsWith("_in");
                parts.add(flat ? lockPart(name + "/" + lock, x, leaf[4], (leaf[2] + leaf[5]) / 2, true)
                        : lockPart(name + "/" + lock, x, (leaf[1] + leaf[4]) / 2, inner ? leaf[2] - 1 : leaf[5], false));
            }
        }
        return parts;
    }

    /** Where a leaf or lid pivots: at its hinge edge, or (sliding kinds) at the origin. */
    private static float[] hinge(BunkerDoorMotion motion, float[] leaf, boolean right) {
        return switch (motion) {
            // Swinging leaves turn about a vertical edge, a hatch lid about its back top edge, a
            // cellar leaf about its outer bottom edge.
            case SWING_SINGLE, SWING_DOUBLE -> new float[]{right ? leaf[3] : leaf[0], 0, leaf[5]};
            case HATCH_HINGE -> new float[]{0, leaf[4], leaf[5]};
            case BILCO -> new float[]{right ? leaf[3] : leaf[0], leaf[1], 0};
            default -> new float[3];
        };
    }

    /** A lock part's block, centred on its pivot: upright on a front face, or lying on a top face. */
    private static Part lockPart(String path, float x, float y, float z, boolean lying) {
        float h = LOCK_PART / 2;
        float[] box = lying ? new float[]{x - h, y, z - h, x + h, y + 1, z + h}
                : new float[]{x - h, y - h, z, x + h, y + h, z + 1};
        return new Part(path, new float[]{x, y, z}, new float[][]{box});
    }

    /** The boxes moved back by the z shift already applied to them. */
    private static float[][] shifted(float[][] boxes, float shift) {
        float[][] out = new float[boxes.length][];
        for (int i = 0; i < boxes.length; i++) {
            out[i] = boxes[i].clone();
            out[i][2] -= shift;
            out[i][5] -= shift;
        }
        return out;
    }

    /** The parts of the boxes between the two x values; boxes outside drop out. */
    private static float[][] clipX(float[][] boxes, float from, float to) {
        List<float[]> out = new ArrayList<>();
        for (float[] box : boxes) {
            float x0 = Math.max(box[0], from);
            float x1 = Math.min(box[3], to);
            if (x1 > x0) {
                out.add(new float[]{x0, box[1], box[2], x1, box[4], box[5]});
            }
        }
        return out.toArray(new float[0][]);
    }

    /** The box around all boxes. */
    private static float[] bounds(float[][] boxes) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (float[] box : boxes) {
            for (int i = 0; i < 3; i++) {
                b[i] = Math.min(b[i], box[i]);
                b[i + 3] = Math.max(b[i + 3], box[i + 3]);
            }
        }
        return b;
    }
}
