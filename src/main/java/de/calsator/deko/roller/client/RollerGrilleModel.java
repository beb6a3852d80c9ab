package de.calsator.deko.roller.client;

import de.calsator.deko.DekoDoors;
import de.calsator.deko.bunker.BunkerDoorKind;
import de.calsator.deko.bunker.client.BunkerDoorRenderState;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * Segmented grille model: a column of slat rows named {@code r} + N. Row 0 follows the full lift motion, the other
 * rows are capped so they stack up as the door rises. The key on row 0 turns with the lock's unlock progress.
 */
public final class RollerGrilleModel extends Model<BunkerDoorRenderState> {

    /** Vertical spacing of the slat rows in pixels. */
    private static final int SLAT_PITCH = 4;

    private final BunkerDoorKind kind;
    private final ModelPart[] rows;
    private final ModelPart key;
    private final float openingPx;

    public RollerGrilleModel(ModelPart root, BunkerDoorKind kind) {
        super(root, RenderTypes::entityCutout);
        this.kind = kind;
        this.openingPx = kind.openingHeight() * 16f;
        // With an opening height of 3: openingPx = 48, (48 - 4) / 4 = 11, plus 1 gives rows
        // r0..r11. Each must exist in the model, or getChild fails during construction.
        int count = (int) ((openingPx - 4f) / SLAT_PITCH) + 1;                 // exactly the partitions the geometry has
        this.rows = new ModelPart[count];
        for (int r = 0; r < count; r++) {
            rows[r] = root.getChild("r" + r);
        }
        // The key hangs under row 0, so it rides the full lift with that row.
        this.key = rows[0].getChild("key");
    }

    /** The grille texture for a variant, clamped to 0..3. */
    public static Identifier texture(BunkerDoorKind kind, int variant) {
        return DekoDoors.id("textures/entity/roller/" + kind.id() + "_" + Math.max(0, Math.min(3, variant)) + ".png");
    }

    /** The slat texture for one gate: non-garage gates that are not {@link #marked} use the {@code _p} variant. */
    public static Identifier texture(BunkerDoorKind kind, int variant, BlockPos pos) {
        variant = Math.max(0, Math.min(3, variant));
        if (!kind.garage() && !marked(pos)) {
            return DekoDoors.id("textures/entity/roller/" + kind.id() + "_" + variant + "_p.png");
        }
        return texture(kind, variant);
    }

    /** Position hash that marks 2 of 5 positions. */
    public static boolean marked(BlockPos pos) {
        // The result depends only on the position, so a gate keeps its texture across reloads.
        // floorMod keeps the residue in 0..4 for negative hashes, and residues 0 and 1 give 2 of
        // 5.
        long key = pos.asLong() * 0x9E3779B97F4A7C15L;
        key ^= key >>> 29;
        key *= 0xBF58476D1CE4E5B9L;
        key ^= key >>> 32;
        return Math.floorMod(key, 5L) < 2L;
    }

    /**
     * Lift offset of one row: row 0 moves by the full {@code motion}; every other row moves with it until it reaches
     * its cap just above {@code top}, so the rows stack up.
     */
    static float rowOffset(int row, float motion, float top) {
        if (row == 0) {
            return motion;
        }
        float base = (float) (SLAT_PITCH * row);
        // Each row rises with row 0 until it reaches its cap. With top 48, row 1 caps at offset
        // 48.5 and row 2 at 53 - 8 = 45, so their tops stack 0.5 px apart above the opening.
        return Math.min(base + motion, top + (SLAT_PITCH + 0.5f) + (row - 1) * 0.5f) - base;
    }

    @Override
    public void setupAnim(BunkerDoorRenderState state) {
        super.setupAnim(state);
        float top = openingPx + 0.5f;
        // At full lift, row 0 travels openingPx + 0.5, clearing the opening by half a pixel.
        float motion = state.move() * top;
        for (int r = 0; r < rows.length; r++) {
            // This is additive, so it relies on super.setupAnim having reset the part poses for
            // this frame.
            rows[r].y += rowOffset(r, motion, openingPx);
        }
        // Unlock 1 turns the key by a quarter turn.
        key.zRot += state.unlock() * (float) (Math.PI / 2);
    }

    public BunkerDoorKind kind() {
        return kind;
    }
}
