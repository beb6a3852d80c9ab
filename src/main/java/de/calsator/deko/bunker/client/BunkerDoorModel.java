package de.calsator.deko.bunker.client;

import de.calsator.deko.bunker.BunkerDoorKind;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

/**
 * Model of one {@link BunkerDoorKind}. Built from the part paths in {@link BunkerDoorLayers};
 * the animation addresses those parts by the last segment of their path.
 *
 * <p>Animation is driven by {@code unlock} (the lock mechanism) and {@code move}
 * (leaf / lid travel), both in {@code [0,1]}.
 */
public final class BunkerDoorModel extends Model<BunkerDoorRenderState> {

    /**
     * A float copy of pi keeps every angle below in float arithmetic without a cast at each use.
     */
    private static final float PI = (float) Math.PI;

    private final BunkerDoorKind kind;
    /** Path-name → part, so animations address parts by layer name. */
    private final Map<String, ModelPart> parts = new HashMap<>();

    /**
     * @param lightPass {@code true} builds the emissive LED overlay (shows only the
     *                  {@code led*} cubes); {@code false} builds the base door (hides them).
     */
    public BunkerDoorModel(ModelPart root, BunkerDoorKind kind, boolean lightPass) {
        super(root, RenderTypes::entityCutout);
        this.kind = kind;
        // Each path is walked from the root one "/" segment at a time, so every segment must name
        // a child of the part before it.
        for (String path : BunkerDoorLayers.paths(kind.id())) {
            ModelPart part = root;
            for (String segment : path.split("/")) {
                part = part.getChild(segment);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            // Parts are keyed by the last path segment only. Two paths ending in the same name
            // share one key, and the later path replaces the earlier one.
            parts.put(name, part);
            boolean led = name.startsWith("led");
            if (lightPass) {
                // skipDraw hides only this part's own cubes and still draws its children, so LED
                // parts nested under other parts still show in the light pass.
                part.skipDraw = !led;   // only the LED cubes are drawn
            } else if (led) {
                // visible = false hides the whole subtree of the LED part in the base pass.
                part.visible = false;   // hides the LED part in the base pass
            }
        }
        if (lightPass) {
            // The root may carry cubes of its own, and the light pass must draw nothing but LEDs.
            root.skipDraw = true;       // the root itself is not drawn in the light pass
        }
    }

    public BunkerDoorKind kind() {
        return kind;
    }

    @Override
    public void setupAnim(BunkerDoorRenderState state) {
        // The superclass call resets every part to its rest pose. The helpers below add offsets
        // with +=, so skipping this reset would pile the offsets up frame after frame.
        super.setupAnim(state);
        float u = state.unlock;   // 0 = locked, 1 = unlocked (drives the lock mechanism)
        float m = state.move;     // 0 = shut, 1 = open   (drives the leaves / lid)

        switch (kind) {
            // ===================== CLASSIC BUNKER =====================
            case CLASSIC_DOUBLE -> {
                // A value of -4π at u = 1 is two full turns. Moves are in model pixels, where 16
                // make one block.
                rotZ("wheel_out", -4f * PI * u);          // wheels spin to retract
                rotZ("wheel_in", 4f * PI * u);
                moveX("bar0", 6.6f * u);                  // bars slide aside
                moveX("bar1", 6.6f * u);
                moveY("rod_up", -3f * u);
                moveY("rod_dn", 3f * u);
                // The left leaf finishes its travel at m = 0.7, and the right leaf starts at m =
                // 0.3. At m = 0.5 the left leaf has turned about 129° and the right about 51°.
                rotY("leaf_left", -PI * Mth.clamp(m / 0.7f, 0f, 1f));
                rotY("leaf_right", PI * Mth.clamp((m - 0.3f) / 0.7f, 0f, 1f));
            }
            case CLASSIC_SINGLE -> {
                rotZ("wheel_out", -3f * PI * u);
                rotZ("wheel_in", 3f * PI * u);
                for (int i = 0; i < 3; i++) {
                    rotZ("dog" + i, (PI / 2f) * u);      // latch dogs turn free
                }
                rotY("leaf", -PI * m);                    // the door swings open
            }
            case CLASSIC_HATCH -> {
                rotZ("wheel_out", -2.5f * PI * u);
                rotZ("wheel_in", 2.5f * PI * u);
                for (int i = 0; i < 3; i++) {
                    // 4π/9 is 80°.
                    rotY("dog" + i, (4f * PI / 9f) * u);
                }
                // 7π/12 is 105°.
                rotX("lid", (7f * PI / 12f) * m);         // lid hinges open
            }
            case CLASSIC_CELLAR -> {
                moveX("bar", 3.4f * u);                   // locking bar slides out
                rotZ("wheel_in", 2f * PI * u);
                cellarLeaves(m, 90f);
            }

            // ===================== MODERN BUNKER =====================
            case MODERN_DOUBLE -> {
                for (int i = 0; i < 4; i++) {
                    moveY("pin" + i, 1.6f * u);           // the four locking pins drop
                }
                moveX("leaf_left", -14f * m);
                moveX("leaf_right", 14f * m);
            }
            case MODERN_SINGLE -> {
                for (int i = 0; i < 2; i++) {
                    moveY("pin" + i, 1.6f * u);
                }
                moveX("leaf", 14f * m);                    // the panel slides aside
            }
            case MODERN_HATCH -> {
                // Both offsets go to the same part. The lid lifts 1.2 px while unlocking, then
                // slides 15.6 px while moving.
                moveY("lid", -1.2f * u);
                moveX("lid", 15.6f * m);
            }
            case MODERN_CELLAR -> cellarLeaves(m, 90f);

            // ===================== VAULT DOOR =====================
            case VAULT_DOUBLE -> {
                rotZ("wheel_out", -2f * PI * u);          // two handwheels
                rotZ("wheel_in", 2f * PI * u);
                // 7π/18 is 70°.
                rotZ("lever_out", (7f * PI / 18f) * u);// two locking levers
                rotZ("lever_in", -(7f * PI / 18f) * u);
                for (String side : new String[]{"left", "right"}) {
                    moveY("cap_top_" + side, -1.6f * u);
                    moveY("cap_bot_" + side, 1.6f * u);
                }
                // The straps travel over u from 0 to 0.6 and the carriers over u from 0.6 to 1. At
                // u = 0.8 the straps are done and the carriers sit at 1 px of their 2 px.
                float s1 = Mth.clamp(u / 0.6f, 0f, 1f);     // straps first,
                float s2 = Mth.clamp((u - 0.6f) / 0.4f, 0f, 1f); // then the carriers
                moveX("strap_left", -5.2f * s1);
                moveX("strap_right", 5.2f * s1);
                moveX("car_left", -2f * s2);
                moveX("car_right", 2f * s2);
                rotY("leaf_left", -PI * m);
                rotY("leaf_right", PI * m);
            }
            case VAULT_SINGLE -> {
                rotZ("wheel_out", -2f * PI * u);
                rotZ("wheel_in", 2f * PI * u);
                rotZ("lever_out", (PI / 3f) * u);
                rotZ("lever_in", -(PI / 3f) * u);
                moveY("cap_top", -1.4f * u);
                moveY("cap_bot", 1.4f * u);
                moveX("cap_side", 1.4f * u);
                rotY("leaf", PI * m);
            }
            case VAULT_HATCH -> {
                rotZ("wheel_out", -2f * PI * u);
                rotZ("wheel_in", 2f * PI * u);
                rotZ("lever_out", (PI / 3f) * u);
                rotX("lid", (7f * PI / 12f) * m);
            }

            // ===================== TRADER GATE =====================
            case TRADER_GATE -> {
                // A solid leaf sliding aside.
                moveX("leaf", 64f * m);
            }

            // ===================== VAULT CELLAR =====================
            case VAULT_CELLAR -> {
                rotZ("wheel_out", -2f * PI * u);
                rotZ("wheel_in", 2f * PI * u);
                rotZ("lever_out", (PI / 3f) * u);
                cellarLeaves(m, 75f);
            }

            // Rollers, and any kind not listed above, stay in their rest pose.
            default -> { /* rollers are animated outside this model */ }
        }
    }

    /**
     * Two cellar leaves turning about Z by up to {@code degrees}; the right leaf
     * starts later than the left one.
     */
    private void cellarLeaves(float m, float degrees) {
        // Degrees are turned into radians here. With degrees = 90 and m = 0.5, the left leaf is at
        // about 64° and the right leaf at about 26°.
        rotZ("leaf_left", PI / 180f * degrees * Mth.clamp(m / 0.7f, 0f, 1f));
        rotZ("leaf_right", -PI / 180f * degrees * Mth.clamp((m - 0.3f) / 0.7f, 0f, 1f));
    }

    /**
     * A name missing from this kind's layer is ignored, so kinds can share animation code even
     * when a part is absent.
     */
    private void rotX(String name, float rad) {
        ModelPart p = parts.get(name);
        if (p != null) p.xRot += rad;
    }

    private void rotY(String name, float rad) {
        ModelPart p = parts.get(name);
        if (p != null) p.yRot += rad;
    }

    private void rotZ(String name, float rad) {
        ModelPart p = parts.get(name);
        if (p != null) p.zRot += rad;
    }

    private void moveX(String name, float px) {
        ModelPart p = parts.get(name);
        if (p != null) p.x += px;
    }

    private void moveY(String name, float px) {
        ModelPart p = parts.get(name);
        if (p != null) p.y += px;
    }
}
