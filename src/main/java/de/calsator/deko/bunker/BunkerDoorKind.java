/*
 * Defines a fixed catalogue of bunker, vault, cellar, trader-gate and roller door kinds, each
 * bundling a motion, a block footprint, an anchor cell and three box lists for the frame, the
 * closed leaf and the open leaf. Most box lists are literal arrays, while small static builders
 * generate the repeated shapes shared by the hatch, cellar and trader-gate kinds. The constructor
 * enumerates the footprint cells once, so cells() and partCount() are plain lookups. The id string
 * drives serialization through CODEC and byId, and garage(), garageColour() and sizeKey() parse
 * that same id, so renaming an id changes their results.
 */
package de.calsator.deko.bunker;

import com.mojang.serialization.Codec;

import de.calsator.deko.roller.RollerGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * The bunker door kinds: their motion, footprint in blocks, anchor cell and
 * the frame, closed and open element boxes in pixel coordinates
 * ({@code [x1, y1, z1, x2, y2, z2]}).
 */
public enum BunkerDoorKind implements StringRepresentable {
    /**
     * Arguments in order: id, motion, status light, width, height and depth in blocks, anchor
     * x/y/z, then frame, closed and open boxes. The coordinates here run 0 to 32 over the
     * two-block width and height, and the open boxes reach x = -10 and x = 42, outside the
     * footprint.
     */
    CLASSIC_DOUBLE("bunker_door_classic_double", BunkerDoorMotion.SWING_DOUBLE, false, 2, 2, 1, 1, 0, 0,
            new float[][]{
                    {0, 0, 0, 3, 32, 16},              // left stile
                    {29, 0, 0, 32, 32, 16},            // right stile
                    {3, 30, 0, 29, 32, 16},            // top beam
                    {0.6f, 0.5f, 16, 4, 30, 18.6f},
                    {28, 0.5f, 16, 31.4f, 30, 18.6f}
            },
            new float[][]{{3, 0.5f, 12, 29, 30, 16}},
            new float[][]{{-10, 0.5f, 16, 4, 30, 23.5f}, {28, 0.5f, 16, 42, 30, 23.5f}}),
    /**
     * One block wide, so the anchor is cell 0; the open box spans x -15.1 to 1.3, beyond the -x
     * edge.
     */
    CLASSIC_SINGLE("bunker_door_classic_single", BunkerDoorMotion.SWING_SINGLE, false, 1, 2, 1, 0, 0, 0,
            new float[][]{
                    {0, 0.5f, 11.2f, 0.6f, 31, 12},
                    {15.6f, 0.5f, 11.2f, 16, 31, 12},
                    {0, 31, 11.2f, 16, 32, 12},
                    {-2.6f, 0, 16, 1.3f, 31.6f, 18.5f}
            },
            new float[][]{{0.3f, 0.5f, 12, 15.7f, 31.4f, 16}},
            new float[][]{{-15.1f, 0.5f, 16, 1.3f, 31.4f, 23}}),
    /**
     * The ring from hatchFrame starts at y = 16, the top of the single cell, and rises to 17; the
     * closed slab spans y 14 to 17.8.
     */
    CLASSIC_HATCH("bunker_hatch_classic", BunkerDoorMotion.HATCH_HINGE, false, 1, 1, 1, 0, 0, 0,
            hatchFrame(2.5f, 17, new float[]{0.0f, 17, 16.6f, 16, 19, 18.5f}),
            new float[][]{{0, 14, 0, 16, 17.8f, 16}},
            new float[][]{{0, 19.5f, 14, 16, 32, 21.7f}}),
    /**
     * Width 2 by depth 2 gives four cells at one block high; side walls are 2 thick, the closed
     * slabs use lift 1.2 and the open leaves are 4 thick up to 24.7.
     */
    CLASSIC_CELLAR("bunker_cellar_door_classic", BunkerDoorMotion.BILCO, false, 2, 1, 2, 1, 0, 0,
            cellarFrame(2),
            cellarClosed(2, 1.2f), cellarOpen(4, 24.7f)),

    /**
     * Four blocks wide, so x runs 0 to 64; the closed panel spans 15 to 49 and overlaps each frame
     * post by one unit, while the open state keeps only two 3-unit strips at the inner frame
     * edges.
     */
    MODERN_DOUBLE("bunker_door_modern_double", BunkerDoorMotion.SLIDE_DOUBLE, true, 4, 2, 1, 3, 0, 0,
            new float[][]{
                    {0, 0, 0, 16, 32, 16},      // frame, left
                    {48, 0, 0, 64, 32, 16},     // frame, right
                    {16, 30, 0, 48, 32, 16}     // header
            },
            new float[][]{{15, 0.5f, 4.5f, 49, 30, 11.5f}},
            new float[][]{{16, 0.5f, 4.5f, 19, 30, 11.5f}, {45, 0.5f, 4.5f, 48, 30, 11.5f}}),
    /**
     * An empty open list means nothing is drawn for the open state; callers looping over
     * openBoxes() simply get no boxes.
     */
    MODERN_SINGLE("bunker_door_modern_single", BunkerDoorMotion.SLIDE_SINGLE, true, 2, 2, 1, 1, 0, 0,
            new float[][]{
                    {0, 0, 0, 1.5f, 32, 16},
                    {16, 0, 0, 32, 32, 16},
                    {1.5f, 30, 0, 16, 32, 16}           // header
            },
            new float[][]{{1.5f, 0.5f, 4.5f, 17, 30, 11.5f}},
            new float[0][]),
    /**
     * The first frame box fills the whole second cell (x 16 to 32), and the four thin boxes at y
     * 16 to 16.5 form a rim that overhangs the footprint by 2 on every side.
     */
    MODERN_HATCH("bunker_hatch_modern", BunkerDoorMotion.HATCH_SLIDE, true, 2, 1, 1, 0, 0, 0,
            new float[][]{
                    {16, 0, 0, 32, 16, 16},
                    {-2, 16, -2, 34, 16.5f, 0.4f},
                    {-2, 16, 15.6f, 34, 16.5f, 18},
                    {-2, 16, 0.4f, 0.4f, 16.5f, 15.6f},
                    {32, 16, 0.4f, 34, 16.5f, 15.6f}
            },
            new float[][]{{0, 13.6f, 0, 16, 16, 16}},
            new float[0][]),
    /**
     * Built from the same cellar builders as CLASSIC_CELLAR; only the closed lift differs (1.4
     * instead of 1.2).
     */
    MODERN_CELLAR("bunker_cellar_door_modern", BunkerDoorMotion.BILCO, true, 2, 1, 2, 1, 0, 0, cellarFrame(2),
            cellarClosed(2, 1.4f), cellarOpen(4, 24.7f)),
    /**
     * Besides the three stiles and beam, three more boxes sit in front of the footprint at z -3 to
     * 0.
     */
    VAULT_DOUBLE("vault_door_double", BunkerDoorMotion.SWING_DOUBLE, false, 2, 2, 1, 1, 0, 0,
            new float[][]{
                    {0, 0, 0, 3, 32, 16},               // left stile
                    {29, 0, 0, 32, 32, 16},             // right stile
                    {3, 30.5f, 0, 29, 32, 16},          // top beam
                    {-2, 0, -3, 3, 34, 0},
                    {29, 0, -3, 34, 34, 0},
                    {3, 30.5f, -3, 29, 34, 0}
            },
            new float[][]{{3, 0.5f, 9, 29, 30.5f, 14}},
            new float[][]{{-10, 0.5f, 20, 3, 30.5f, 27}, {29, 0.5f, 20, 42, 30.5f, 27}}),
    /**
     * Four frame boxes sit at z -3 to 0, partly outside the one-block width (x -3 and 19).
     */
    VAULT_SINGLE("vault_door_single", BunkerDoorMotion.SWING_SINGLE, false, 1, 2, 1, 0, 0, 0,
            new float[][]{
                    {-3, 0, -3, 0, 35, 0},
                    {16, 0, -3, 19, 35, 0},
                    {0, 32, -3, 16, 35, 0},
                    {0, 0.5f, 8, 0.9f, 31, 9},
                    {15.4f, 0.5f, 8, 16, 31, 9},
                    {0, 31, 8, 16, 32, 9},
                    {15, 0.5f, 16, 18.7f, 30.5f, 18}
            },
            new float[][]{{0.3f, 0.5f, 9, 15.7f, 31.4f, 14}},
            new float[][]{{15, 0.5f, 16, 31, 31.4f, 25.5f}}),
    VAULT_HATCH("vault_hatch", BunkerDoorMotion.HATCH_HINGE, false, 1, 1, 1, 0, 0, 0,
            hatchFrame(3, 18, new float[]{0.0f, 18, 16.8f, 16, 20.4f, 19}),
            new float[][]{{0, 14, 0, 16, 19, 16}},
            new float[][]{{0, 21, 13.4f, 16, 32, 21.8f}}),
    /**
     * Heavier cellar variant: walls 3 thick, closed lift 2.6, and open leaves 8 thick that stop at
     * 23.2.
     */
    VAULT_CELLAR("vault_cellar_door", BunkerDoorMotion.BILCO, false, 2, 1, 2, 1, 0, 0,
            cellarFrame(3),
            cellarClosed(3, 2.6f), cellarOpen(8, 23.2f)),
    // Element lists are shifted along z by Constants.GATE_PLANE_SHIFT.
    TRADER_GATE("trader_gate", BunkerDoorMotion.GATE_SLIDE, false, 8, 3, 1, 0, 0, 0,
            shiftZ(new float[][]{
                    {0, 0, 5, 2, 46, 11},
                    {64, 0, 3.4f, 67, 46, 12.6f},
                    {67, 0, 1.4f, 128, 48, 6.5f},
                    {0, 0, 6.5f, 128, 1, 9.5f}
            }, Constants.GATE_PLANE_SHIFT),
            shiftZ(new float[][]{{2.2f, 0, 6.5f, 63.8f, 48, 8.5f}}, Constants.GATE_PLANE_SHIFT),
            shiftZ(new float[][]{{66.2f, 0, 6.5f, 127.8f, 48, 8.5f}}, Constants.GATE_PLANE_SHIFT)),

    // Roller doors: geometry comes from RollerGeometry; the extra block of
    // height above the opening holds the roller.
    ROLLER_GRILLE_1X2("roller_grille_1x2", BunkerDoorMotion.ROLL_UP, false, 1, 3, 1, 0, 0, 0,
            RollerGeometry.frame(1, 2), RollerGeometry.closed(1, 2), RollerGeometry.NONE),
    /**
     * Across all roller kinds the anchor x is width - 1, the height is the opening height plus
     * one, and the motion follows the opening height: ROLL_UP for 2, ROLL_UP_3 for 3, ROLL_UP_4
     * for 4 and ROLL_UP_5 for 5.
     */
    ROLLER_GRILLE_2X2("roller_grille_2x2", BunkerDoorMotion.ROLL_UP, false, 2, 3, 1, 1, 0, 0,
            RollerGeometry.frame(2, 2), RollerGeometry.closed(2, 2), RollerGeometry.NONE),
    ROLLER_GRILLE_3X2("roller_grille_3x2", BunkerDoorMotion.ROLL_UP, false, 3, 3, 1, 2, 0, 0,
            RollerGeometry.frame(3, 2), RollerGeometry.closed(3, 2), RollerGeometry.NONE),
    ROLLER_GRILLE_4X3("roller_grille_4x3", BunkerDoorMotion.ROLL_UP_3, false, 4, 4, 1, 3, 0, 0,
            RollerGeometry.frame(4, 3), RollerGeometry.closed(4, 3), RollerGeometry.NONE),
    ROLLER_GRILLE_5X3("roller_grille_5x3", BunkerDoorMotion.ROLL_UP_3, false, 5, 4, 1, 4, 0, 0,
            RollerGeometry.frame(5, 3), RollerGeometry.closed(5, 3), RollerGeometry.NONE),
    ROLLER_GRILLE_6X4("roller_grille_6x4", BunkerDoorMotion.ROLL_UP_4, false, 6, 5, 1, 5, 0, 0,
            RollerGeometry.frame(6, 4), RollerGeometry.closed(6, 4), RollerGeometry.NONE),

    GARAGE_ROLLER_WHITE_2X3("garage_roller_white_2x3", BunkerDoorMotion.ROLL_UP_3, false, 2, 4, 1, 1, 0, 0,
            RollerGeometry.frame(2, 3), RollerGeometry.closed(2, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_WHITE_2X4("garage_roller_white_2x4", BunkerDoorMotion.ROLL_UP_4, false, 2, 5, 1, 1, 0, 0,
            RollerGeometry.frame(2, 4), RollerGeometry.closed(2, 4), RollerGeometry.NONE),
    GARAGE_ROLLER_WHITE_3X2("garage_roller_white_3x2", BunkerDoorMotion.ROLL_UP, false, 3, 3, 1, 2, 0, 0,
            RollerGeometry.frame(3, 2), RollerGeometry.closed(3, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_WHITE_3X3("garage_roller_white_3x3", BunkerDoorMotion.ROLL_UP_3, false, 3, 4, 1, 2, 0, 0,
            RollerGeometry.frame(3, 3), RollerGeometry.closed(3, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_WHITE_4X2("garage_roller_white_4x2", BunkerDoorMotion.ROLL_UP, false, 4, 3, 1, 3, 0, 0,
            RollerGeometry.frame(4, 2), RollerGeometry.closed(4, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_WHITE_4X3("garage_roller_white_4x3", BunkerDoorMotion.ROLL_UP_3, false, 4, 4, 1, 3, 0, 0,
            RollerGeometry.frame(4, 3), RollerGeometry.closed(4, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_WHITE_5X2("garage_roller_white_5x2", BunkerDoorMotion.ROLL_UP, false, 5, 3, 1, 4, 0, 0,
            RollerGeometry.frame(5, 2), RollerGeometry.closed(5, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_WHITE_5X3("garage_roller_white_5x3", BunkerDoorMotion.ROLL_UP_3, false, 5, 4, 1, 4, 0, 0,
            RollerGeometry.frame(5, 3), RollerGeometry.closed(5, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_WHITE_5X5("garage_roller_white_5x5", BunkerDoorMotion.ROLL_UP_5, false, 5, 6, 1, 4, 0, 0,
            RollerGeometry.frame(5, 5), RollerGeometry.closed(5, 5), RollerGeometry.NONE),

    GARAGE_ROLLER_GRAY_2X3("garage_roller_gray_2x3", BunkerDoorMotion.ROLL_UP_3, false, 2, 4, 1, 1, 0, 0,
            RollerGeometry.frame(2, 3), RollerGeometry.closed(2, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_GRAY_2X4("garage_roller_gray_2x4", BunkerDoorMotion.ROLL_UP_4, false, 2, 5, 1, 1, 0, 0,
            RollerGeometry.frame(2, 4), RollerGeometry.closed(2, 4), RollerGeometry.NONE),
    GARAGE_ROLLER_GRAY_3X2("garage_roller_gray_3x2", BunkerDoorMotion.ROLL_UP, false, 3, 3, 1, 2, 0, 0,
            RollerGeometry.frame(3, 2), RollerGeometry.closed(3, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_GRAY_3X3("garage_roller_gray_3x3", BunkerDoorMotion.ROLL_UP_3, false, 3, 4, 1, 2, 0, 0,
            RollerGeometry.frame(3, 3), RollerGeometry.closed(3, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_GRAY_4X2("garage_roller_gray_4x2", BunkerDoorMotion.ROLL_UP, false, 4, 3, 1, 3, 0, 0,
            RollerGeometry.frame(4, 2), RollerGeometry.closed(4, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_GRAY_4X3("garage_roller_gray_4x3", BunkerDoorMotion.ROLL_UP_3, false, 4, 4, 1, 3, 0, 0,
            RollerGeometry.frame(4, 3), RollerGeometry.closed(4, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_GRAY_5X2("garage_roller_gray_5x2", BunkerDoorMotion.ROLL_UP, false, 5, 3, 1, 4, 0, 0,
            RollerGeometry.frame(5, 2), RollerGeometry.closed(5, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_GRAY_5X3("garage_roller_gray_5x3", BunkerDoorMotion.ROLL_UP_3, false, 5, 4, 1, 4, 0, 0,
            RollerGeometry.frame(5, 3), RollerGeometry.closed(5, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_GRAY_5X5("garage_roller_gray_5x5", BunkerDoorMotion.ROLL_UP_5, false, 5, 6, 1, 4, 0, 0,
            RollerGeometry.frame(5, 5), RollerGeometry.closed(5, 5), RollerGeometry.NONE),

    GARAGE_ROLLER_SILVER_2X3("garage_roller_silver_2x3", BunkerDoorMotion.ROLL_UP_3, false, 2, 4, 1, 1, 0, 0,
            RollerGeometry.frame(2, 3), RollerGeometry.closed(2, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_SILVER_2X4("garage_roller_silver_2x4", BunkerDoorMotion.ROLL_UP_4, false, 2, 5, 1, 1, 0, 0,
            RollerGeometry.frame(2, 4), RollerGeometry.closed(2, 4), RollerGeometry.NONE),
    GARAGE_ROLLER_SILVER_3X2("garage_roller_silver_3x2", BunkerDoorMotion.ROLL_UP, false, 3, 3, 1, 2, 0, 0,
            RollerGeometry.frame(3, 2), RollerGeometry.closed(3, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_SILVER_3X3("garage_roller_silver_3x3", BunkerDoorMotion.ROLL_UP_3, false, 3, 4, 1, 2, 0, 0,
            RollerGeometry.frame(3, 3), RollerGeometry.closed(3, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_SILVER_4X2("garage_roller_silver_4x2", BunkerDoorMotion.ROLL_UP, false, 4, 3, 1, 3, 0, 0,
            RollerGeometry.frame(4, 2), RollerGeometry.closed(4, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_SILVER_4X3("garage_roller_silver_4x3", BunkerDoorMotion.ROLL_UP_3, false, 4, 4, 1, 3, 0, 0,
            RollerGeometry.frame(4, 3), RollerGeometry.closed(4, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_SILVER_5X2("garage_roller_silver_5x2", BunkerDoorMotion.ROLL_UP, false, 5, 3, 1, 4, 0, 0,
            RollerGeometry.frame(5, 2), RollerGeometry.closed(5, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_SILVER_5X3("garage_roller_silver_5x3", BunkerDoorMotion.ROLL_UP_3, false, 5, 4, 1, 4, 0, 0,
            RollerGeometry.frame(5, 3), RollerGeometry.closed(5, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_SILVER_5X5("garage_roller_silver_5x5", BunkerDoorMotion.ROLL_UP_5, false, 5, 6, 1, 4, 0, 0,
            RollerGeometry.frame(5, 5), RollerGeometry.closed(5, 5), RollerGeometry.NONE),

    GARAGE_ROLLER_BLACK_2X3("garage_roller_black_2x3", BunkerDoorMotion.ROLL_UP_3, false, 2, 4, 1, 1, 0, 0,
            RollerGeometry.frame(2, 3), RollerGeometry.closed(2, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_BLACK_2X4("garage_roller_black_2x4", BunkerDoorMotion.ROLL_UP_4, false, 2, 5, 1, 1, 0, 0,
            RollerGeometry.frame(2, 4), RollerGeometry.closed(2, 4), RollerGeometry.NONE),
    GARAGE_ROLLER_BLACK_3X2("garage_roller_black_3x2", BunkerDoorMotion.ROLL_UP, false, 3, 3, 1, 2, 0, 0,
            RollerGeometry.frame(3, 2), RollerGeometry.closed(3, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_BLACK_3X3("garage_roller_black_3x3", BunkerDoorMotion.ROLL_UP_3, false, 3, 4, 1, 2, 0, 0,
            RollerGeometry.frame(3, 3), RollerGeometry.closed(3, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_BLACK_4X2("garage_roller_black_4x2", BunkerDoorMotion.ROLL_UP, false, 4, 3, 1, 3, 0, 0,
            RollerGeometry.frame(4, 2), RollerGeometry.closed(4, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_BLACK_4X3("garage_roller_black_4x3", BunkerDoorMotion.ROLL_UP_3, false, 4, 4, 1, 3, 0, 0,
            RollerGeometry.frame(4, 3), RollerGeometry.closed(4, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_BLACK_5X2("garage_roller_black_5x2", BunkerDoorMotion.ROLL_UP, false, 5, 3, 1, 4, 0, 0,
            RollerGeometry.frame(5, 2), RollerGeometry.closed(5, 2), RollerGeometry.NONE),
    GARAGE_ROLLER_BLACK_5X3("garage_roller_black_5x3", BunkerDoorMotion.ROLL_UP_3, false, 5, 4, 1, 4, 0, 0,
            RollerGeometry.frame(5, 3), RollerGeometry.closed(5, 3), RollerGeometry.NONE),
    GARAGE_ROLLER_BLACK_5X5("garage_roller_black_5x5", BunkerDoorMotion.ROLL_UP_5, false, 5, 6, 1, 4, 0, 0,
            RollerGeometry.frame(5, 5), RollerGeometry.closed(5, 5), RollerGeometry.NONE)
    ;

    /**
     * StringRepresentable.fromEnum encodes each kind by getSerializedName(), which is its id, and
     * decodes by matching that string.
     */
    public static final Codec<BunkerDoorKind> CODEC = StringRepresentable.fromEnum(BunkerDoorKind::values);

    /**
     * Holds the trader gate's z offset so that the TRADER_GATE arguments and modelShiftZ() read
     * one value and stay equal.
     */
    private static final class Constants {
        // Z offset applied to the trader gate's element lists and model.
        static final float GATE_PLANE_SHIFT = 10;
    }

    private final String id;
    private final BunkerDoorMotion motion;
    private final boolean statusLight;
    private final int width;
    private final int height;
    private final int depth;
    /**
     * Anchor indices inside the footprint; anchor() hands out a new array each call, so callers
     * may change it freely.
     */
    private final int anchorX;
    private final int anchorY;
    private final int anchorZ;
    /**
     * Frame, closed and open box arrays are stored as given; the box accessors return these same
     * instances without copying.
     */
    private final float[][] frame;
    private final float[][] closed;
    private final float[][] open;
    /**
     * Every footprint cell as an [x, y, z] offset, built once in the constructor.
     */
    private final List<int[]> cells;

    BunkerDoorKind(String id, BunkerDoorMotion motion, boolean statusLight,
                   int width, int height, int depth,
                   int anchorX, int anchorY, int anchorZ,
                   float[][] frame, float[][] closed, float[][] open) {
        this.id = id;
        this.motion = motion;
        this.statusLight = statusLight;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.anchorZ = anchorZ;
        this.frame = frame;
        this.closed = closed;
        this.open = open;
        // Every cell of the footprint, x fastest, then z, then y.
        List<int[]> list = new ArrayList<>();
        // For width 2, height 2, depth 1 the loops yield [0,0,0], [1,0,0], [0,1,0], [1,1,0]; the
        // count is always width * height * depth, so a zero dimension leaves the list empty.
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < depth; z++) {
                for (int x = 0; x < width; x++) {
                    list.add(new int[]{x, y, z});
                }
            }
        }
        // List.copyOf makes the list unmodifiable, but the int[] cells inside are still shared
        // arrays.
        this.cells = List.copyOf(list);
    }

    /**
     * Returns the same constant that shiftZ added to the trader gate's box lists, and 0 for every
     * other kind.
     */
    public float modelShiftZ() {
        return this == TRADER_GATE ? Constants.GATE_PLANE_SHIFT : 0;
    }

    // Returns copies of the boxes with both z coordinates moved by shift.
    private static float[][] shiftZ(float[][] boxes, float shift) {
        // Each box is cloned before shifting, so the literal arrays passed in stay untouched;
        // indices 2 and 5 are z1 and z2. Example: {0, 0, 5, 2, 46, 11} with shift 10 becomes {0,
        // 0, 15, 2, 46, 21}.
        float[][] shifted = new float[boxes.length][];
        for (int i = 0; i < boxes.length; i++) {
            float[] box = boxes[i].clone();
            box[2] += shift;
            box[5] += shift;
            shifted[i] = box;
        }
        return shifted;
    }

    // A ring around the block's top face, reach wide and up to top, plus one extra box.
    private static float[][] hatchFrame(float inset, float top, float[] lastBox) {
        // The -z and +z boxes span x from -reach to 16 + reach, while the -x and +x boxes cover
        // only z 0 to 16, so each corner lies in one box only. With inset 2.5 and top 17 the -z
        // box is {-2.5, 16, -2.5, 18.5, 17, 0}; lastBox is appended by reference, not copied.
        float reach = inset;
        return new float[][]{
                {-reach, 16, -reach, 16 + reach, top, 0},            // -z
                {-reach, 16, 16, 16 + reach, top, 16 + reach},       // +z
                {-reach, 16, 0, 0, top, 16},                         // -x
                {16, 16, 0, 16 + reach, top, 16},                    // +x
                lastBox,
        };
    }

    /**
     * Lays out a 32 by 32 base: a low strip along the front (z 0 to 2, height t), a tall strip
     * along the back (from z 30.4, height h), and a wall of the given thickness on each side,
     * split at z = 16 into a front part 7 high and a back part 10 high.
     */
    private static float[][] cellarFrame(float wall) {
        float h = 11;
        float t = 4;
        return new float[][]{
                {0, 0, 0, 32, t, 2},
                {0, 0, 30.4f, 32, h, 32},
                {0, 0, 0, wall, 7, 16},
                {0, 0, 16, wall, 10, 32},
                {32 - wall, 0, 0, 32, 7, 16},
                {32 - wall, 0, 16, 32, 10, 32},
        };
    }

    // Four slabs between the side walls, each a bit taller than the one before.
    private static float[][] cellarClosed(float inset, float lift) {
        // Slabs fill z 2 to 30.4, exactly between the front and back strips of cellarFrame, and
        // span x from inset to 32 - inset, so they fit between the side walls when inset equals
        // the wall. With lift 1.2, base = 4 + 1.2 * 0.983 = 5.1796, giving tops of about 6.68,
        // 8.18, 9.68 and 10.88.
        float base = 4 + lift * 0.983f;
        return new float[][]{
                {inset, 0, 2, 32 - inset, base + 1.5f, 8},
                {inset, 0, 8, 32 - inset, base + 3, 16},
                {inset, 0, 16, 32 - inset, base + 4.5f, 24},
                {inset, 0, 24, 32 - inset, base + 5.7f, 30.4f},
        };
    }

    /**
     * Each leaf runs from y = 4 up to openTop and from z 0 to 30.4; with wall 4 and openTop 24.7
     * the leaves are {0, 4, 0, 4, 24.7, 30.4} and {28, 4, 0, 32, 24.7, 30.4}.
     */
    private static float[][] cellarOpen(float wall, float openTop) {
        // One leaf against each side wall.
        return new float[][]{
                {0, 4, 0, wall, openTop, 30.4f},
                {32 - wall, 4, 0, 32, openTop, 30.4f},
        };
    }

    @Override
    public String getSerializedName() {
        // This id is what CODEC writes and reads, so changing it breaks decoding of stored values.
        return id;
    }

    public String id() {
        return id;
    }

    public BunkerDoorMotion motion() {
        return motion;
    }

    /** Whether the door has a status light. */
    public boolean statusLight() {
        return statusLight;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int depth() {
        return depth;
    }

    /** Occupied [x, y, z] cells of the footprint. */
    public List<int[]> cells() {
        return cells;
    }

    /**
     * Equals width * height * depth; for a 2 by 2 cellar that is 4.
     */
    public int partCount() {
        return cells.size();
    }

    public int[] anchor() {
        return new int[]{anchorX, anchorY, anchorZ};
    }

    /**
     * The returned array is the kind's own instance, shared with every caller.
     */
    public float[][] frameBoxes() {
        return frame;
    }

    public float[][] closedBoxes() {
        return closed;
    }

    public float[][] openBoxes() {
        return open;
    }

    /** True for every kind whose id does not contain "modern". */
    public boolean mechanical() {
        // Among the shown kinds this is false only for the four MODERN_ kinds, which are also the
        // only kinds with statusLight set.
        return !id().contains("modern");
    }

    /** Whether the door has to be held to operate; only the trader gate. */
    public boolean holdToOperate() {
        return this == TRADER_GATE;
    }

    public boolean isRoller() {
        // Decided entirely by the motion, so openingHeight() and sizeKey() follow whatever
        // isRoll() reports.
        return motion.isRoll();
    }

    /** A garage roller door. */
    public boolean garage() {
        // A prefix test, so the ROLLER_GRILLE_ kinds, whose ids start with "roller_grille_", are
        // rollers but not garage doors.
        return id.startsWith("garage_roller_");
    }

    /** The colour part of a garage roller id; empty for other kinds. */
    public String garageColour() {
        if (!garage()) return "";
        // For "garage_roller_white_2x3", rest is "white_2x3" and the colour below is "white".
        String rest = id.substring("garage_roller_".length());
        // Relies on an underscore after the colour; every garage id here has one.
        return rest.substring(0, rest.indexOf('_'));
    }

    // The trailing size part of a roller id, e.g. "3x2"; empty for other kinds.
    public String sizeKey() {
        // Takes everything after the last underscore: "garage_roller_white_5x5" gives "5x5" and
        // "roller_grille_1x2" gives "1x2".
        return isRoller() ? id.substring(id.lastIndexOf('_') + 1) : "";
    }

    /** Height of the opening in blocks; rollers leave out their top row. */
    public int openingHeight() {
        // GARAGE_ROLLER_WHITE_5X5 has height 6, so its opening is 5 blocks, matching the "5x5"
        // size key.
        return isRoller() ? height - 1 : height;
    }

    public boolean isHatch() {
        // Only the two hatch motions count; CLASSIC_HATCH, VAULT_HATCH and MODERN_HATCH use them.
        return motion == BunkerDoorMotion.HATCH_HINGE || motion == BunkerDoorMotion.HATCH_SLIDE;
    }

    public static BunkerDoorKind byId(String path) {
        for (BunkerDoorKind kind : values()) {
            // The input is lower-cased with Locale.ROOT on each pass, so "VAULT_HATCH" matches
            // "vault_hatch"; a null path throws NullPointerException on the first pass.
            if (kind.id.equals(path.toLowerCase(Locale.ROOT))) {
                return kind;
            }
        }
        // Unknown ids fail loudly rather than falling back to a default kind.
        throw new IllegalArgumentException("unknown bunker door kind " + path);
    }
}
