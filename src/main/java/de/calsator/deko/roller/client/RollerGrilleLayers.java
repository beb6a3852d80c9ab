/*
 * Builds the model geometry for two families of roller models, one layer definition per size.
 * create reads the width×height in blocks from the text after the last underscore of a model name
 * and picks the family from the name prefix. It then dispatches to one fixed builder per size.
 * Each builder fills a fresh MeshDefinition with a static "frame" part, a bottom part "r0"
 * carrying a child "key", and parts r1 upward stacked every 4 units of y. It wraps the mesh with a
 * texture 256 wide and a size-dependent height. The only shared state is the face-set cache behind
 * faces(). Every box is passed a face set from that cache, which decides which of its six faces
 * are built. One block is 16 units, so "4x3" gives an opening 64 wide and 48 tall, with a row of
 * 16-unit cubes at y = 48.
 */
package de.calsator.deko.roller.client;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Holder of static builders only; every call to create returns a newly built LayerDefinition, so
 * results from earlier calls are never changed by later ones. The private constructor keeps the
 * class from being instantiated.
 */
public final class RollerGrilleLayers {

    private RollerGrilleLayers() {
    }

    /**
     * Face-set cache keyed by the exact letter string given to faces(). Entries are added on first
     * use and never removed. The same Set object is handed to every box that uses that key, so
     * changing a returned set would change the faces of every box sharing it. Once all builders
     * have run, it holds ten keys: WENS, ENS, WNS, WENSUD, UNS, NSUD, NWEUD, NS, WNSUD and ENSUD.
     */
    private static final Map<String, Set<Direction>> FACES = new HashMap<>();

    // Turns a face string such as "NSUD" into a cached set of directions; any unknown letter counts as SOUTH.
    private static Set<Direction> faces(String key) {
        // computeIfAbsent runs the lambda only when the key is missing, so after the first "NS"
        // every later "NS" is a single lookup. HashMap accepts a null key, but the lambda would
        // then call toCharArray on null and throw NullPointerException.
        return FACES.computeIfAbsent(key, k -> {
            // An EnumSet keeps one entry per direction and ignores repeats, so "NNS" and "NS" give
            // equal sets; they are still cached under two separate keys. A key with no letters
            // leaves the set empty, which would build a box with no faces.
            Set<Direction> dirs = EnumSet.noneOf(Direction.class);
            for (char c : k.toCharArray()) {
                // The switch is case-sensitive: a lowercase 'n' is not NORTH but goes to the
                // default branch, so "ns" yields a set holding only SOUTH.
                dirs.add(switch (c) {
                    case 'W' -> Direction.WEST;
                    case 'N' -> Direction.NORTH;
                    case 'S' -> Direction.SOUTH;
                    case 'E' -> Direction.EAST;
                    case 'U' -> Direction.UP;
                    case 'D' -> Direction.DOWN;
                    default -> Direction.SOUTH;
                });
            }
            // The set returned here is stored in FACES and returned again on every later call with
            // this key; it is never copied.
            return dirs;
        });
    }

    /**
     * Maps a model name to its mesh. The suffix is everything after the last underscore; with no
     * underscore, lastIndexOf gives -1 and the whole name becomes the suffix. For example,
     * "garage_roller_3x2" yields "3x2" and the garage branch, while "roller_grille_3x2" has the
     * same suffix but reaches the second switch and a different builder. A null name throws
     * NullPointerException at the first call on it. Each call builds a new mesh, so callers that
     * want reuse must keep the result themselves.
     */
    public static LayerDefinition create(String modelName) {
        String suffix = modelName.substring(modelName.lastIndexOf('_') + 1);
        // Only this exact, case-sensitive prefix selects the garage builders. Every other name,
        // whatever its prefix, is resolved by the second switch, so a name such as "x_1x2" builds
        // roller_grille_1x2.
        if (modelName.startsWith("garage_roller_")) {
            return switch (suffix) {
                case "2x3" -> garage_2x3();
                case "2x4" -> garage_2x4();
                case "3x2" -> garage_3x2();
                case "3x3" -> garage_3x3();
                case "4x2" -> garage_4x2();
                case "4x3" -> garage_4x3();
                case "5x2" -> garage_5x2();
                case "5x3" -> garage_5x3();
                case "5x5" -> garage_5x5();
                // Garage sizes are checked against this list alone: "garage_roller_1x2" throws
                // here even though the other family has a 1x2 builder. The exception message is
                // the full model name, not just the suffix.
                default -> throw new IllegalArgumentException(modelName);
            };
        }
        // Second family with its own size list. A name such as "roller_grille_5x5" has a size only
        // the garage family offers, so it reaches the default branch and throws.
        return switch (suffix) {
            case "1x2" -> roller_grille_1x2();
            case "2x2" -> roller_grille_2x2();
            case "3x2" -> roller_grille_3x2();
            case "4x3" -> roller_grille_4x3();
            case "5x3" -> roller_grille_5x3();
            case "6x4" -> roller_grille_6x4();
            default -> throw new IllegalArgumentException(modelName);
        };
    }

    /**
     * One block wide and two tall: a 16 by 32 opening closed by eight parts, r0 to r7, each
     * spanning the whole inner width as single pieces. This is the only grille size with one top
     * cube showing all six faces and a single 11-wide sill, since there are no neighbouring cubes
     * or segments to hide faces against.
     */
    private static LayerDefinition roller_grille_1x2() {
        // A fresh mesh per call; apart from the cached face sets, nothing built here is shared
        // with any other call.
        MeshDefinition meshDefinition = new MeshDefinition();

        // Every part below is attached directly to this root, except "key", which hangs under r0.
        // Sibling names must stay unique, because addOrReplaceChild with an existing name replaces
        // that child.
        PartDefinition root = meshDefinition.getRoot();

        // Static frame at the origin. Side posts are 1×32×8 at x 0 and 15, spanning z 4 to 12.
        // Rails 1.5 wide sit at z 4 and z 11 beside each post, leaving z 5 to 11 for the moving
        // parts. The 16-unit cube runs from y 32 to 48, past the post ends. Touching faces are
        // left out: the left rails begin at x 1 where the post ends, so they get ENS without W,
        // and the 2.5-to-13.5 sill gets no W or E because it meets the rails.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(15.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(13.5F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(13.5F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WENSUD")).texOffs(96, 0).addBox(2.5F, 0.0F, 5.0F, 11.0F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // Bottom part, 4 tall and 3 deep (z 6.5 to 9.5). It spans x 1.5 to 14.5, so both ends sit
        // inside the rails, which is why W and E are omitted. Two small boxes lie against its
        // north side: a 4×3 box from x 6 to 10, centred on x 8, and a 3×1.5 box from x 12 to 15,
        // starting four units past the centre. Both end flush at z 6.5, so neither gets an S face.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(131, 0).addBox(1.5F, 0.0F, 6.5F, 13.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(164, 0).addBox(6.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(155, 41).addBox(12.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // Child of r0, so any pose given to r0 also moves this part. Its box is relative to the
        // pivot at (8, 2, 5): the local span x −0.5..0.5, y −1..1, z −0.5..0 lands at x 7.5..8.5,
        // y 1..3, z 4.5..5 in the mesh, just north of the 4×3 box that starts at z 5. A pose set
        // on this part alone turns it about that pivot without touching r0.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(164, 41).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(8.0F, 2.0F, 5.0F));

        // From r1 on, each part covers 4 units of y with two 13×2×2 bars at z 7 to 9, one unit
        // thinner than r0 on each side. The lower bar gets N, S, U and D faces; the upper one gets
        // only N and S. Part rN starts at y = 4·N, so r1 covers y 4 to 8.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(93, 41).addBox(1.5F, 4.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 41).addBox(1.5F, 6.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Texture origins rotate from part to part. The lower bar cycles (93,41), (124,41),
        // (62,41), and the upper bar cycles (0,41), (207,0), (31,41), (176,0). With periods of 3
        // and 4, the same pairing would come back only after 12 parts, so no two of these seven
        // parts look alike.
        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(124, 41).addBox(1.5F, 8.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(207, 0).addBox(1.5F, 10.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // texOffs sets the texture origin for the boxes that follow it in the same builder chain.
        // Here every box has its own call just before it, so a box can be moved or removed
        // together with its texOffs without shifting the texture of any other box.
        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(62, 41).addBox(1.5F, 12.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(31, 41).addBox(1.5F, 14.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(93, 41).addBox(1.5F, 16.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(176, 0).addBox(1.5F, 18.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(124, 41).addBox(1.5F, 20.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 41).addBox(1.5F, 22.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(62, 41).addBox(1.5F, 24.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(207, 0).addBox(1.5F, 26.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The last pair ends at y 32, flush with the bottom of the top cube. A taller opening
        // needs more parts on the same 4-unit step, as roller_grille_4x3 does with r0 to r11 over
        // 48 units.
        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(93, 41).addBox(1.5F, 28.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(31, 41).addBox(1.5F, 30.0F, 7.0F, 13.0F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The texture is declared 256×48. Under the usual box unwrap, a w×h×d box covers 2(w+d) by
        // d+h texels. The 1×32×8 posts at (0,0) therefore fill rows 0 to 40, which is why the
        // second band of regions starts at v 41.
        return LayerDefinition.create(meshDefinition, 256, 48);
    }

    /**
     * Two blocks wide and two tall: 32 by 32. The 1×2 layout is split at x 16, so every horizontal
     * piece is a left and a right segment. Bars run 1.5 to 16 and 16 to 30.5, each 14.5 wide, and
     * the two segments meet without W or E faces.
     */
    private static LayerDefinition roller_grille_2x2() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The posts move to x 0 and 31 and the rails to x 1 and 29.5. Two cubes at x 0 and 16
        // replace the single cube: the left one has no E face and the right one no W face, so the
        // shared face at x 16 is never built. The sill is likewise two 13.5-wide halves, 2.5 to 16
        // and 16 to 29.5.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(31.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(29.5F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(29.5F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(96, 0).addBox(16.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(161, 0).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(201, 0).addBox(16.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The bottom part is split into two 14.5-wide pieces meeting at x 16. The 4×3 box spans x
        // 14 to 18 across that seam, centred on 16. The 3×1.5 box sits at x 20 to 23, again centre
        // plus four, matching 12 = 8 + 4 in the one-block size.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(0, 41).addBox(1.5F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(36, 41).addBox(16.0F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(72, 41).addBox(14.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(68, 54).addBox(20.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot moves to the new centre (16, 2, 5), placing the box at x 15.5..16.5, y 1..3, z
        // 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(77, 54).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(16.0F, 2.0F, 5.0F));

        // Four bars per part: a lower and an upper bar for each of the two columns. Both columns
        // use the NSUD/NS face split, and neither segment has end faces, because the outer ends
        // run into the rails and the inner ends meet at x 16.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(136, 49).addBox(1.5F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(152, 41).addBox(1.5F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(204, 49).addBox(16.0F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 49).addBox(16.0F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The left lower bars cycle (136,49), (170,49), (102,49), and the right lower bars cycle
        // (204,49), (0,54), (34,54). The upper bars cycle through four origins on each side, so as
        // in the one-block size, the pattern would only repeat after 12 parts.
        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(170, 49).addBox(1.5F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(118, 41).addBox(1.5F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 54).addBox(16.0F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(220, 41).addBox(16.0F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(102, 49).addBox(1.5F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(186, 41).addBox(1.5F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(34, 54).addBox(16.0F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 49).addBox(16.0F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(136, 49).addBox(1.5F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 41).addBox(1.5F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(204, 49).addBox(16.0F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 49).addBox(16.0F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(170, 49).addBox(1.5F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(152, 41).addBox(1.5F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 54).addBox(16.0F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 49).addBox(16.0F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(102, 49).addBox(1.5F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(118, 41).addBox(1.5F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(34, 54).addBox(16.0F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(220, 41).addBox(16.0F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(136, 49).addBox(1.5F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(186, 41).addBox(1.5F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(204, 49).addBox(16.0F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 49).addBox(16.0F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Texture height rises to 60 because regions now start as low as v 54. The 14.5×2×2 bars
        // there need 4 rows under the box unwrap, reaching v 58.
        return LayerDefinition.create(meshDefinition, 256, 60);
    }

    /**
     * Three blocks wide and two tall: 48 by 32. The middle column gets full 16-wide segments from
     * x 16 to 32 between two 14.5-wide end segments. The top row gains a middle cube with only N,
     * S, U and D faces, since both of its sides touch other cubes.
     */
    private static LayerDefinition roller_grille_3x2() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // Posts sit at x 0 and 47 and the rails at x 1 and 45.5. The sill is 13.5 + 16 + 13.5 = 43
        // wide, from 2.5 to 45.5, so it meets the rails at both ends and needs no W or E faces
        // anywhere.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(47.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(45.5F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(45.5F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(161, 0).addBox(16.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(32.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(45, 41).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 41).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(85, 41).addBox(32.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The centre is x 24: the 4×3 box spans x 22 to 26 inside the middle segment, and the
        // 3×1.5 box sits at x 28 to 31. The bottom part's three segments are 14.5, 16 and 14.5
        // wide.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(164, 41).addBox(1.5F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(125, 41).addBox(16.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(200, 41).addBox(32.0F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(236, 41).addBox(22.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(34, 64).addBox(28.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at the centre (24, 2, 5), so the box lands at x 23.5..24.5, y 1..3, z
        // 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(43, 64).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(24.0F, 2.0F, 5.0F));

        // Six bars per part, a lower NSUD bar and an upper NS bar for each of the three columns.
        // The middle bars are 16 wide and the outer ones 14.5, matching the bottom part's
        // segments.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(102, 59).addBox(1.5F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(105, 54).addBox(1.5F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(148, 49).addBox(16.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(111, 49).addBox(16.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 64).addBox(32.0F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 59).addBox(32.0F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Each column cycles its own origins. For example, the middle lower bar steps through
        // (148,49), (185,49), (0,54), and the right lower bar through (0,64), (170,59), (204,59),
        // each repeating every three parts.
        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(136, 59).addBox(1.5F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(71, 54).addBox(1.5F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(185, 49).addBox(16.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 49).addBox(16.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(170, 59).addBox(32.0F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(207, 54).addBox(32.0F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(68, 59).addBox(1.5F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(139, 54).addBox(1.5F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 54).addBox(16.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(74, 49).addBox(16.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(204, 59).addBox(32.0F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 59).addBox(32.0F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(102, 59).addBox(1.5F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(37, 54).addBox(1.5F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(148, 49).addBox(16.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(37, 49).addBox(16.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 64).addBox(32.0F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(173, 54).addBox(32.0F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(136, 59).addBox(1.5F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(105, 54).addBox(1.5F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(185, 49).addBox(16.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(111, 49).addBox(16.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(170, 59).addBox(32.0F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 59).addBox(32.0F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(68, 59).addBox(1.5F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(71, 54).addBox(1.5F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 54).addBox(16.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 49).addBox(16.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(204, 59).addBox(32.0F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(207, 54).addBox(32.0F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // r7 ends at y 32, where the cube row begins; as in the smaller sizes, the last part's
        // upper bar has no U face against the cubes.
        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(102, 59).addBox(1.5F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(139, 54).addBox(1.5F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(148, 49).addBox(16.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(74, 49).addBox(16.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 64).addBox(32.0F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 59).addBox(32.0F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The highest texture origins used here are at v 64, for the right-column lower bars and
        // the two key boxes, all inside the declared height of 72.
        return LayerDefinition.create(meshDefinition, 256, 72);
    }

    /**
     * Four blocks wide and three tall: 64 by 48. The posts and rails are 48 tall, the cubes start
     * at y 48, and twelve parts r0 to r11 cover the opening. Under the box unwrap, the 1×48×8
     * posts fill texture rows 0 to 56, so the second band of regions starts at v 57, sixteen rows
     * lower than in the two-tall sizes.
     */
    private static LayerDefinition roller_grille_4x3() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The two middle cubes use (0,57) and (161,0), while the two middle sill pieces both use
        // (65,57) and so show the same texture region. The outer sill pieces keep their own
        // origins at (110,57) and (150,57).
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(63.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(61.5F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(61.5F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(0, 57).addBox(16.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(161, 0).addBox(32.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(48.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(110, 57).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(65, 57).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(65, 57).addBox(32.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(150, 57).addBox(48.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The centre is x 32: the 4×3 box spans x 30 to 34 across the seam between the two middle
        // segments, and the 3×1.5 box sits at x 36 to 39. Both middle segments share origin
        // (190,57).
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(0, 90).addBox(1.5F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(190, 57).addBox(16.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(190, 57).addBox(32.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(36, 90).addBox(48.0F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(72, 90).addBox(30.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(102, 108).addBox(36.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (32, 2, 5), so the box spans x 31.5..32.5, y 1..3, z 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(111, 108).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(32.0F, 2.0F, 5.0F));

        // Eight bars per part, two per column. The two middle columns draw on the same small pool
        // of origins (0,98), (37,98), (74,98) for lower bars and (84,90), (121,90), (158,90),
        // (195,90) for upper bars, swapping from part to part.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(170, 103).addBox(1.5F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 98).addBox(1.5F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(16.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(16.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(32.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(32.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 108).addBox(48.0F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 103).addBox(48.0F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(204, 103).addBox(1.5F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 98).addBox(1.5F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(16.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(16.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(32.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(32.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 108).addBox(48.0F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 103).addBox(48.0F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(136, 103).addBox(1.5F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 98).addBox(1.5F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(16.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(16.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(32.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(32.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 108).addBox(48.0F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 103).addBox(48.0F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(170, 103).addBox(1.5F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(111, 98).addBox(1.5F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(16.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(16.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(32.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(32.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 108).addBox(48.0F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 103).addBox(48.0F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(204, 103).addBox(1.5F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 98).addBox(1.5F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(16.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(16.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(32.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(32.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 108).addBox(48.0F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 103).addBox(48.0F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(136, 103).addBox(1.5F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 98).addBox(1.5F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(16.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(16.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(32.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(32.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 108).addBox(48.0F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 103).addBox(48.0F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(170, 103).addBox(1.5F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 98).addBox(1.5F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(16.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(16.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(32.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(32.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 108).addBox(48.0F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 103).addBox(48.0F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Parts r8 to r11 continue the same pattern beyond y 32, which the two-tall sizes do not
        // reach; each still starts at 4 × its index, so r8 covers y 32 to 36.
        root.addOrReplaceChild("r8", CubeListBuilder.create().texOffs(204, 103).addBox(1.5F, 32.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(111, 98).addBox(1.5F, 34.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(16.0F, 32.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(16.0F, 34.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(32.0F, 32.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(32.0F, 34.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 108).addBox(48.0F, 32.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 103).addBox(48.0F, 34.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r9", CubeListBuilder.create().texOffs(136, 103).addBox(1.5F, 36.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 98).addBox(1.5F, 38.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(16.0F, 36.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(16.0F, 38.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(32.0F, 36.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(32.0F, 38.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 108).addBox(48.0F, 36.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 103).addBox(48.0F, 38.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r10", CubeListBuilder.create().texOffs(170, 103).addBox(1.5F, 40.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 98).addBox(1.5F, 42.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(16.0F, 40.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(16.0F, 42.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(32.0F, 40.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(32.0F, 42.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 108).addBox(48.0F, 40.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 103).addBox(48.0F, 42.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The last part ends at y 48, flush with the cube row, so the parts fill the posts'
        // 48-unit height with no gap and no overlap.
        root.addOrReplaceChild("r11", CubeListBuilder.create().texOffs(204, 103).addBox(1.5F, 44.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 98).addBox(1.5F, 46.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(16.0F, 44.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(16.0F, 46.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(32.0F, 44.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(32.0F, 46.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 108).addBox(48.0F, 44.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 103).addBox(48.0F, 46.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 116. The lowest origins here are at v 108, for the right-column
        // lower bars and the key boxes.
        return LayerDefinition.create(meshDefinition, 256, 116);
    }

    /**
     * Five blocks wide and three tall: 80 by 48. It keeps the 4×3 texture layout and texture size
     * and adds one more 16-wide middle column. All middle columns reuse the same origins rather
     * than new regions, so the texture needs no extra space.
     */
    private static LayerDefinition roller_grille_5x3() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The middle cubes alternate (0,57), (161,0), (0,57) across x 16, 32 and 48, and the three
        // middle sill pieces share (65,57). The right posts and rails move to x 79 and 77.5.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(79.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(77.5F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(77.5F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(0, 57).addBox(16.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(161, 0).addBox(32.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(0, 57).addBox(48.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(64.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(110, 57).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(65, 57).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(65, 57).addBox(32.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(65, 57).addBox(48.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(150, 57).addBox(64.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The centre is x 40: the 4×3 box spans x 38 to 42, straddling the seam at 40 between the
        // third and fourth segments, and the 3×1.5 box sits at x 44 to 47. All three middle bottom
        // segments share (190,57).
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(0, 90).addBox(1.5F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(190, 57).addBox(16.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(190, 57).addBox(32.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(190, 57).addBox(48.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(36, 90).addBox(64.0F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(72, 90).addBox(38.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(102, 108).addBox(44.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (40, 2, 5), so the box spans x 39.5..40.5, y 1..3, z 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(111, 108).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(40.0F, 2.0F, 5.0F));

        // Ten bars per part. The fourth column takes origins already used by other columns. In r1,
        // its upper bar uses (195,90), the same region as the second column's upper bar in that
        // part, so those two bars look alike.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(170, 103).addBox(1.5F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 98).addBox(1.5F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(16.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(16.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(32.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(32.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(48.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(48.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 108).addBox(64.0F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 103).addBox(64.0F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(204, 103).addBox(1.5F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 98).addBox(1.5F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(16.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(16.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(32.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(32.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(48.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(48.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 108).addBox(64.0F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 103).addBox(64.0F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(136, 103).addBox(1.5F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 98).addBox(1.5F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(16.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(16.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(32.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(32.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(48.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(48.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 108).addBox(64.0F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 103).addBox(64.0F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(170, 103).addBox(1.5F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(111, 98).addBox(1.5F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(16.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(16.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(32.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(32.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(48.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(48.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 108).addBox(64.0F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 103).addBox(64.0F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(204, 103).addBox(1.5F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 98).addBox(1.5F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(16.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(16.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(32.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(32.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(48.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(48.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 108).addBox(64.0F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 103).addBox(64.0F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(136, 103).addBox(1.5F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 98).addBox(1.5F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(16.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(16.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(32.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(32.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(48.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(48.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 108).addBox(64.0F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 103).addBox(64.0F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(170, 103).addBox(1.5F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 98).addBox(1.5F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(16.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(16.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(32.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(32.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(48.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(48.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 108).addBox(64.0F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 103).addBox(64.0F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r8", CubeListBuilder.create().texOffs(204, 103).addBox(1.5F, 32.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(111, 98).addBox(1.5F, 34.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(16.0F, 32.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(16.0F, 34.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(32.0F, 32.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(32.0F, 34.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(48.0F, 32.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(48.0F, 34.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 108).addBox(64.0F, 32.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 103).addBox(64.0F, 34.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r9", CubeListBuilder.create().texOffs(136, 103).addBox(1.5F, 36.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 98).addBox(1.5F, 38.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(16.0F, 36.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(16.0F, 38.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(32.0F, 36.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(32.0F, 38.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(48.0F, 36.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(48.0F, 38.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 108).addBox(64.0F, 36.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 103).addBox(64.0F, 38.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r10", CubeListBuilder.create().texOffs(170, 103).addBox(1.5F, 40.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 98).addBox(1.5F, 42.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(16.0F, 40.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(16.0F, 42.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(32.0F, 40.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 90).addBox(32.0F, 42.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(48.0F, 40.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 90).addBox(48.0F, 42.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 108).addBox(64.0F, 40.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 103).addBox(64.0F, 42.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r11", CubeListBuilder.create().texOffs(204, 103).addBox(1.5F, 44.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 98).addBox(1.5F, 46.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 98).addBox(16.0F, 44.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(16.0F, 46.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 98).addBox(32.0F, 44.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 90).addBox(32.0F, 46.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 98).addBox(48.0F, 44.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 90).addBox(48.0F, 46.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 108).addBox(64.0F, 44.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 103).addBox(64.0F, 46.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Same declared texture size as roller_grille_4x3, since every origin here is shared with
        // that layout.
        return LayerDefinition.create(meshDefinition, 256, 116);
    }

    /**
     * Six blocks wide and four tall: 96 by 64, with sixteen parts r0 to r15. The 1×64×8 posts fill
     * rows 0 to 72 under the box unwrap, so every region below them moves down 16 rows from the
     * 5×3 layout: 57 becomes 73, 90 becomes 106, 98 becomes 114, 103 becomes 119 and 108 becomes
     * 124.
     */
    private static LayerDefinition roller_grille_6x4() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The posts and rails are 64 tall and the cube row sits at y 64. The five middle cubes
        // alternate (0,73) and (161,0), and the four middle sill pieces share (65,73).
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 64.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(95.0F, 0.0F, 4.0F, 1.0F, 64.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 64.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 64.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(93.5F, 0.0F, 4.0F, 1.5F, 64.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(93.5F, 0.0F, 11.0F, 1.5F, 64.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 64.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(0, 73).addBox(16.0F, 64.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(161, 0).addBox(32.0F, 64.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(0, 73).addBox(48.0F, 64.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(161, 0).addBox(64.0F, 64.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(80.0F, 64.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(110, 73).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(65, 73).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(65, 73).addBox(32.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(65, 73).addBox(48.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(65, 73).addBox(64.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(150, 73).addBox(80.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The centre is x 48: the 4×3 box spans x 46 to 50 across the seam between the third and
        // fourth segments, and the 3×1.5 box sits at x 52 to 55. All four middle segments share
        // (190,73).
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(0, 106).addBox(1.5F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(190, 73).addBox(16.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(190, 73).addBox(32.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(190, 73).addBox(48.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(190, 73).addBox(64.0F, 0.0F, 6.5F, 16.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(36, 106).addBox(80.0F, 0.0F, 6.5F, 14.5F, 4.0F, 3.0F, faces("NSUD")).texOffs(72, 106).addBox(46.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(102, 124).addBox(52.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (48, 2, 5), so the box spans x 47.5..48.5, y 1..3, z 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(111, 124).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(48.0F, 2.0F, 5.0F));

        // Twelve bars per part, a lower NSUD and an upper NS bar for each of six columns. The four
        // middle columns draw from the same origins (0,114), (37,114), (74,114) and (84,106),
        // (121,106), (158,106), (195,106).
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(170, 119).addBox(1.5F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 114).addBox(1.5F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(16.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(16.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(32.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(32.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(48.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(48.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(64.0F, 4.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(64.0F, 6.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 124).addBox(80.0F, 4.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 119).addBox(80.0F, 6.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(204, 119).addBox(1.5F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 114).addBox(1.5F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(16.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(16.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(32.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(32.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(48.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(48.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(64.0F, 8.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(64.0F, 10.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 124).addBox(80.0F, 8.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 119).addBox(80.0F, 10.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(136, 119).addBox(1.5F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 114).addBox(1.5F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(16.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(16.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(32.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(32.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(48.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(48.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(64.0F, 12.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(64.0F, 14.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 124).addBox(80.0F, 12.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 119).addBox(80.0F, 14.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(170, 119).addBox(1.5F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(111, 114).addBox(1.5F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(16.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(16.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(32.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(32.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(48.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(48.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(64.0F, 16.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(64.0F, 18.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 124).addBox(80.0F, 16.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 119).addBox(80.0F, 18.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(204, 119).addBox(1.5F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 114).addBox(1.5F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(16.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(16.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(32.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(32.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(48.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(48.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(64.0F, 20.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(64.0F, 22.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 124).addBox(80.0F, 20.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 119).addBox(80.0F, 22.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(136, 119).addBox(1.5F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 114).addBox(1.5F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(16.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(16.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(32.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(32.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(48.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(48.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(64.0F, 24.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(64.0F, 26.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 124).addBox(80.0F, 24.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 119).addBox(80.0F, 26.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(170, 119).addBox(1.5F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 114).addBox(1.5F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(16.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(16.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(32.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(32.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(48.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(48.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(64.0F, 28.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(64.0F, 30.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 124).addBox(80.0F, 28.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 119).addBox(80.0F, 30.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r8", CubeListBuilder.create().texOffs(204, 119).addBox(1.5F, 32.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(111, 114).addBox(1.5F, 34.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(16.0F, 32.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(16.0F, 34.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(32.0F, 32.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(32.0F, 34.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(48.0F, 32.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(48.0F, 34.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(64.0F, 32.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(64.0F, 34.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 124).addBox(80.0F, 32.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 119).addBox(80.0F, 34.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r9", CubeListBuilder.create().texOffs(136, 119).addBox(1.5F, 36.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 114).addBox(1.5F, 38.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(16.0F, 36.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(16.0F, 38.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(32.0F, 36.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(32.0F, 38.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(48.0F, 36.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(48.0F, 38.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(64.0F, 36.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(64.0F, 38.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 124).addBox(80.0F, 36.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 119).addBox(80.0F, 38.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r10", CubeListBuilder.create().texOffs(170, 119).addBox(1.5F, 40.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 114).addBox(1.5F, 42.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(16.0F, 40.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(16.0F, 42.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(32.0F, 40.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(32.0F, 42.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(48.0F, 40.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(48.0F, 42.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(64.0F, 40.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(64.0F, 42.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 124).addBox(80.0F, 40.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 119).addBox(80.0F, 42.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r11", CubeListBuilder.create().texOffs(204, 119).addBox(1.5F, 44.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 114).addBox(1.5F, 46.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(16.0F, 44.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(16.0F, 46.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(32.0F, 44.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(32.0F, 46.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(48.0F, 44.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(48.0F, 46.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(64.0F, 44.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(64.0F, 46.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 124).addBox(80.0F, 44.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 119).addBox(80.0F, 46.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Parts r12 to r15 cover y 48 to 64, the rows that only this four-tall grille size has.
        // They keep the 4-unit step, so r12 starts at 48.
        root.addOrReplaceChild("r12", CubeListBuilder.create().texOffs(136, 119).addBox(1.5F, 48.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(111, 114).addBox(1.5F, 50.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(16.0F, 48.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(16.0F, 50.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(32.0F, 48.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(32.0F, 50.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(48.0F, 48.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(48.0F, 50.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(64.0F, 48.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(64.0F, 50.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 124).addBox(80.0F, 48.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(34, 119).addBox(80.0F, 50.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r13", CubeListBuilder.create().texOffs(170, 119).addBox(1.5F, 52.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(179, 114).addBox(1.5F, 54.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(16.0F, 52.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(16.0F, 54.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(32.0F, 52.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(32.0F, 54.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(48.0F, 52.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(48.0F, 54.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(64.0F, 52.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(64.0F, 54.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(68, 124).addBox(80.0F, 52.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(102, 119).addBox(80.0F, 54.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r14", CubeListBuilder.create().texOffs(204, 119).addBox(1.5F, 56.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(145, 114).addBox(1.5F, 58.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(16.0F, 56.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(16.0F, 58.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(32.0F, 56.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(32.0F, 58.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(48.0F, 56.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(84, 106).addBox(48.0F, 58.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(64.0F, 56.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(121, 106).addBox(64.0F, 58.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 124).addBox(80.0F, 56.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(0, 119).addBox(80.0F, 58.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The last part ends at y 64, flush with the cube row.
        root.addOrReplaceChild("r15", CubeListBuilder.create().texOffs(136, 119).addBox(1.5F, 60.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(213, 114).addBox(1.5F, 62.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(16.0F, 60.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(16.0F, 62.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(37, 114).addBox(32.0F, 60.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(32.0F, 62.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(0, 114).addBox(48.0F, 60.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(158, 106).addBox(48.0F, 62.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(74, 114).addBox(64.0F, 60.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NSUD")).texOffs(195, 106).addBox(64.0F, 62.0F, 7.0F, 16.0F, 2.0F, 2.0F, faces("NS")).texOffs(34, 124).addBox(80.0F, 60.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NSUD")).texOffs(68, 119).addBox(80.0F, 62.0F, 7.0F, 14.5F, 2.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 132, which is 116 + 16, matching the 16-row shift of every
        // region in this layout.
        return LayerDefinition.create(meshDefinition, 256, 132);
    }

    /**
     * Garage family, two wide and three tall: 32 by 48. The frame matches a grille frame of this
     * size. Above the bottom part, each part is a single full-width 29×4×2 panel rather than pairs
     * of bars, so there is no split into columns. Twelve parts r0 to r11 cover the height at 4
     * units each.
     */
    private static LayerDefinition garage_2x3() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // Same geometry as a two-wide, 48-tall grille frame. The two sill halves sit at v 57,
        // since the 48-tall posts fill rows 0 to 56 of the texture.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(31.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(29.5F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(29.5F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(96, 0).addBox(16.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(0, 57).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(40, 57).addBox(16.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The bottom part is one 29-wide piece from x 1.5 to 30.5, 4 tall and 3 deep with N, S, U
        // and D faces. The 4×3 box (x 14 to 18) and the 3×1.5 box (x 20 to 23) are placed exactly
        // as in roller_grille_2x2.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(161, 0).addBox(1.5F, 0.0F, 6.5F, 29.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(63, 79).addBox(14.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(75, 79).addBox(20.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at the centre (16, 2, 5), so the box spans x 15.5..16.5, y 1..3, z
        // 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(84, 79).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(16.0F, 2.0F, 5.0F));

        // Panels have only N and S faces. Each panel's top and bottom meet its neighbours, and its
        // ends run into the rails, so no U, D, W or E faces are built. Each is 2 deep (z 7 to 9),
        // one unit thinner than r0 on each side, and panel rN spans y 4N to 4N+4.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(80, 57).addBox(1.5F, 4.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Each panel gets its own texture region. A 29×4×2 box covers 62 by 6 texels under the box
        // unwrap, and the origins step 63 across and 7 down: (63,65), (126,65), (189,65), (0,72),
        // and so on. This leaves a one-texel gap between neighbouring regions.
        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(63, 65).addBox(1.5F, 8.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(126, 65).addBox(1.5F, 12.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(189, 65).addBox(1.5F, 16.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(0, 72).addBox(1.5F, 20.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(63, 72).addBox(1.5F, 24.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(126, 72).addBox(1.5F, 28.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r8", CubeListBuilder.create().texOffs(189, 72).addBox(1.5F, 32.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r9", CubeListBuilder.create().texOffs(0, 79).addBox(1.5F, 36.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The origins for r10 and r11, (143,57) and (0,65), come before r2's in the texture, so
        // texture order does not follow part order. When adding a panel, check free rows in the
        // texture rather than continuing the sequence.
        root.addOrReplaceChild("r10", CubeListBuilder.create().texOffs(143, 57).addBox(1.5F, 40.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r11", CubeListBuilder.create().texOffs(0, 65).addBox(1.5F, 44.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 88. The last row of panel regions starts at v 79, and 79 + 6 =
        // 85, which fits.
        return LayerDefinition.create(meshDefinition, 256, 88);
    }

    /**
     * Two wide and four tall: 32 by 64, with sixteen single panels r0 to r15. The 64-tall posts
     * fill rows 0 to 72, so the sill halves start at v 73, and the second band of regions begins
     * there.
     */
    private static LayerDefinition garage_2x4() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 64.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(31.0F, 0.0F, 4.0F, 1.0F, 64.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 64.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 64.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(29.5F, 0.0F, 4.0F, 1.5F, 64.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(29.5F, 0.0F, 11.0F, 1.5F, 64.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 64.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(96, 0).addBox(16.0F, 64.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(0, 73).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(40, 73).addBox(16.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // Same bottom geometry as garage_2x3. Only the texture origins of the two small boxes
        // change, to v 102, beside the panel region of r9 at (0,102).
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(161, 0).addBox(1.5F, 0.0F, 6.5F, 29.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(63, 102).addBox(14.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(75, 102).addBox(20.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (16, 2, 5), matching the centre of a 32-wide opening.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(84, 102).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(16.0F, 2.0F, 5.0F));

        // Panels are stacked in the same way as in garage_2x3, 4 units each, with only N and S
        // faces.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(80, 73).addBox(1.5F, 4.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(63, 88).addBox(1.5F, 8.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(126, 88).addBox(1.5F, 12.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(189, 88).addBox(1.5F, 16.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(0, 95).addBox(1.5F, 20.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(63, 95).addBox(1.5F, 24.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(126, 95).addBox(1.5F, 28.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r8", CubeListBuilder.create().texOffs(189, 95).addBox(1.5F, 32.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r9", CubeListBuilder.create().texOffs(0, 102).addBox(1.5F, 36.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r10", CubeListBuilder.create().texOffs(143, 73).addBox(1.5F, 40.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Panels r11 to r15 take the texture row at v 81 and the start of the row at 88, while r2
        // to r9 fill rows 88 to 102. Regions are packed four to a row at u 0, 63, 126 and 189.
        root.addOrReplaceChild("r11", CubeListBuilder.create().texOffs(0, 81).addBox(1.5F, 44.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r12", CubeListBuilder.create().texOffs(63, 81).addBox(1.5F, 48.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r13", CubeListBuilder.create().texOffs(126, 81).addBox(1.5F, 52.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r14", CubeListBuilder.create().texOffs(189, 81).addBox(1.5F, 56.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The last panel ends at y 64, where the cube row begins.
        root.addOrReplaceChild("r15", CubeListBuilder.create().texOffs(0, 88).addBox(1.5F, 60.0F, 7.0F, 29.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 112. The lowest panel regions start at v 102 and need 6 rows,
        // reaching 108.
        return LayerDefinition.create(meshDefinition, 256, 112);
    }

    /**
     * Three wide and two tall: 48 by 32, with eight 45-wide panels r0 to r7. The frame matches
     * roller_grille_3x2 in geometry, including the middle cube with only N, S, U and D faces.
     */
    private static LayerDefinition garage_3x2() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The frame geometry is the same as the three-wide, two-tall grille. The sill pieces sit
        // at v 41, just below the 32-tall posts, which fill rows 0 to 40.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(47.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(45.5F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(45.5F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(161, 0).addBox(16.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(32.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(142, 41).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(97, 41).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(182, 41).addBox(32.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The bottom part spans x 1.5 to 46.5 as one piece. The centre is x 24, so the 4×3 box
        // spans x 22 to 26 and the 3×1.5 box x 28 to 31.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(0, 41).addBox(1.5F, 0.0F, 6.5F, 45.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(95, 70).addBox(22.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(107, 70).addBox(28.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (24, 2, 5), so the box spans x 23.5..24.5, y 1..3, z 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(116, 70).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(24.0F, 2.0F, 5.0F));

        // A 45×4×2 panel covers 94 by 6 texels under the box unwrap, so two fit per texture row.
        // The origins step 95 across and 7 down: (0,49), (95,49), (0,56), and so on.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(0, 49).addBox(1.5F, 4.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(95, 49).addBox(1.5F, 8.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(0, 56).addBox(1.5F, 12.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(95, 56).addBox(1.5F, 16.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(0, 63).addBox(1.5F, 20.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(95, 63).addBox(1.5F, 24.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The top panel ends at y 32, under the cube row.
        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(0, 70).addBox(1.5F, 28.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 80. The key boxes' regions at v 70 are the lowest used.
        return LayerDefinition.create(meshDefinition, 256, 80);
    }

    /**
     * Three wide and three tall: 48 by 48, with twelve 45-wide panels r0 to r11 on the same
     * two-per-row texture packing as garage_3x2.
     */
    private static LayerDefinition garage_3x3() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The 48-tall posts fill texture rows 0 to 56, so the sill pieces start at v 57.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(47.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(45.5F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(45.5F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(161, 0).addBox(16.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(32.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(142, 57).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(97, 57).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(182, 57).addBox(32.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // Same geometry as the bottom part of garage_3x2. The 45-wide bottom panel uses origin
        // (0,57), on the same texture row as the sill pieces at u 97 and beyond.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(0, 57).addBox(1.5F, 0.0F, 6.5F, 45.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(95, 100).addBox(22.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(107, 100).addBox(28.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (24, 2, 5), the centre of a 48-wide opening.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(116, 100).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(24.0F, 2.0F, 5.0F));

        // Panels r1 to r9 fill texture rows from v 65 to v 100 on the two-per-row packing.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(0, 65).addBox(1.5F, 4.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(95, 72).addBox(1.5F, 8.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(0, 79).addBox(1.5F, 12.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(95, 79).addBox(1.5F, 16.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(0, 86).addBox(1.5F, 20.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(95, 86).addBox(1.5F, 24.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(0, 93).addBox(1.5F, 28.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r8", CubeListBuilder.create().texOffs(95, 93).addBox(1.5F, 32.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r9", CubeListBuilder.create().texOffs(0, 100).addBox(1.5F, 36.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // r10 and r11 use (95,65) and (0,72), slots left between earlier panels, so part order and
        // texture order differ here as well.
        root.addOrReplaceChild("r10", CubeListBuilder.create().texOffs(95, 65).addBox(1.5F, 40.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r11", CubeListBuilder.create().texOffs(0, 72).addBox(1.5F, 44.0F, 7.0F, 45.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 108. The lowest regions, at v 100, belong to r9 and the key
        // boxes.
        return LayerDefinition.create(meshDefinition, 256, 108);
    }

    /**
     * Four wide and two tall: 64 by 32, with eight 61-wide panels r0 to r7. A 61×4×2 panel covers
     * 126 by 6 texels, so two fit per 256-wide row, at u 0 and 127.
     */
    private static LayerDefinition garage_4x2() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The two middle cubes use (0,41) and (161,0), and the two middle sill pieces share
        // (194,41). The outer sill pieces sit at v 74.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(63.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(61.5F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(61.5F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(0, 41).addBox(16.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(161, 0).addBox(32.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(48.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(0, 74).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(194, 41).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(194, 41).addBox(32.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(40, 74).addBox(48.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The bottom part spans x 1.5 to 62.5. The centre is x 32, so the 4×3 box spans x 30 to 34
        // and the 3×1.5 box x 36 to 39.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(65, 41).addBox(1.5F, 0.0F, 6.5F, 61.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(0, 103).addBox(30.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(12, 103).addBox(36.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (32, 2, 5), so the box spans x 31.5..32.5, y 1..3, z 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(21, 103).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(32.0F, 2.0F, 5.0F));

        // Each panel covers 4 units of y with only N and S faces. The texture origins step 127
        // across and 7 down: (0,82), (127,82), (0,89), and so on.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(80, 74).addBox(1.5F, 4.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(0, 82).addBox(1.5F, 8.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(127, 82).addBox(1.5F, 12.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(0, 89).addBox(1.5F, 16.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(127, 89).addBox(1.5F, 20.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(0, 96).addBox(1.5F, 24.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The top panel ends at y 32, flush with the cube row.
        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(127, 96).addBox(1.5F, 28.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 112. The key boxes at v 103 are the lowest regions used.
        return LayerDefinition.create(meshDefinition, 256, 112);
    }

    /**
     * Four wide and three tall: 64 by 48, with twelve 61-wide panels r0 to r11. Compared with
     * garage_4x2, the frame and bottom regions move down 16 rows, because the 48-tall posts fill
     * rows 0 to 56.
     */
    private static LayerDefinition garage_4x3() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The middle cubes use (0,57) and (161,0), and the middle sill pieces share (194,57). The
        // outer sill pieces sit at v 90.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(63.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(61.5F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(61.5F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(0, 57).addBox(16.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(161, 0).addBox(32.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(48.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(0, 90).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(194, 57).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(194, 57).addBox(32.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(40, 90).addBox(48.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The same bottom geometry as garage_4x2, centred on x 32.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(65, 57).addBox(1.5F, 0.0F, 6.5F, 61.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(0, 133).addBox(30.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(12, 133).addBox(36.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (32, 2, 5).
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(21, 133).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(32.0F, 2.0F, 5.0F));

        // Panels r1 to r9 fill texture rows v 90 to 126, two per row at u 0 and 127.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(80, 90).addBox(1.5F, 4.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(0, 105).addBox(1.5F, 8.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(127, 105).addBox(1.5F, 12.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(0, 112).addBox(1.5F, 16.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(127, 112).addBox(1.5F, 20.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(0, 119).addBox(1.5F, 24.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(127, 119).addBox(1.5F, 28.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r8", CubeListBuilder.create().texOffs(0, 126).addBox(1.5F, 32.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r9", CubeListBuilder.create().texOffs(127, 126).addBox(1.5F, 36.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // r10 and r11 take the row at v 98, between r1 and r2, so their regions do not follow the
        // part order.
        root.addOrReplaceChild("r10", CubeListBuilder.create().texOffs(0, 98).addBox(1.5F, 40.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r11", CubeListBuilder.create().texOffs(127, 98).addBox(1.5F, 44.0F, 7.0F, 61.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 140. The key boxes at v 133 are the lowest regions used.
        return LayerDefinition.create(meshDefinition, 256, 140);
    }

    /**
     * Five wide and two tall: 80 by 32, with eight 77-wide panels r0 to r7. A 77×4×2 panel covers
     * 158 by 6 texels, so each panel takes a texture row of its own, stepping 7 down at u 0.
     */
    private static LayerDefinition garage_5x2() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The middle cubes alternate (0,41), (161,0), (0,41), and the three middle sill pieces
        // share (0,74). The right posts and rails sit at x 79 and 77.5.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(79.0F, 0.0F, 4.0F, 1.0F, 32.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(77.5F, 0.0F, 4.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(77.5F, 0.0F, 11.0F, 1.5F, 32.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(0, 41).addBox(16.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(161, 0).addBox(32.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(0, 41).addBox(48.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(64.0F, 32.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(45, 74).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 74).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 74).addBox(32.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 74).addBox(48.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(85, 74).addBox(64.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The bottom part spans x 1.5 to 78.5. The centre is x 40, so the 4×3 box spans x 38 to 42
        // and the 3×1.5 box x 44 to 47. Their texture regions start at u 159, just past the 158
        // texels used by r7's panel at (0,124) in the same rows.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(65, 41).addBox(1.5F, 0.0F, 6.5F, 77.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(159, 124).addBox(38.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(171, 124).addBox(44.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (40, 2, 5), so the box spans x 39.5..40.5, y 1..3, z 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(180, 124).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(40.0F, 2.0F, 5.0F));

        // Panels stack at 4-unit steps with only N and S faces. The origins run (0,82), (0,89) and
        // so on, to (0,124) for r7.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(0, 82).addBox(1.5F, 4.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(0, 89).addBox(1.5F, 8.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(0, 96).addBox(1.5F, 12.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(0, 103).addBox(1.5F, 16.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(0, 110).addBox(1.5F, 20.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(0, 117).addBox(1.5F, 24.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The top panel ends at y 32, under the cube row.
        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(0, 124).addBox(1.5F, 28.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 132. r7's panel and the key boxes share the lowest rows from v
        // 124.
        return LayerDefinition.create(meshDefinition, 256, 132);
    }

    /**
     * Five wide and three tall: 80 by 48, with twelve 77-wide panels r0 to r11. As in garage_5x2,
     * each panel takes its own texture row.
     */
    private static LayerDefinition garage_5x3() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The 48-tall posts fill rows 0 to 56, so the middle cubes alternating (0,57) and (161,0)
        // start at v 57. The three middle sill pieces share (0,90).
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(79.0F, 0.0F, 4.0F, 1.0F, 48.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(77.5F, 0.0F, 4.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(77.5F, 0.0F, 11.0F, 1.5F, 48.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(0, 57).addBox(16.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(161, 0).addBox(32.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(0, 57).addBox(48.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(64.0F, 48.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(45, 90).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 90).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 90).addBox(32.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 90).addBox(48.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(85, 90).addBox(64.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The same bottom geometry as garage_5x2. The small boxes' regions move to v 168, starting
        // at u 159 beside r9's panel at (0,168).
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(65, 57).addBox(1.5F, 0.0F, 6.5F, 77.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(159, 168).addBox(38.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(171, 168).addBox(44.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (40, 2, 5).
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(180, 168).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(40.0F, 2.0F, 5.0F));

        // Panels r1 to r9 take rows at v 98 and then 119 to 168. r10 and r11 fill the two rows at
        // 105 and 112, which are left between r1 and r2.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(0, 98).addBox(1.5F, 4.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(0, 119).addBox(1.5F, 8.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(0, 126).addBox(1.5F, 12.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(0, 133).addBox(1.5F, 16.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(0, 140).addBox(1.5F, 20.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(0, 147).addBox(1.5F, 24.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(0, 154).addBox(1.5F, 28.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r8", CubeListBuilder.create().texOffs(0, 161).addBox(1.5F, 32.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r9", CubeListBuilder.create().texOffs(0, 168).addBox(1.5F, 36.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r10", CubeListBuilder.create().texOffs(0, 105).addBox(1.5F, 40.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The top panel ends at y 48, flush with the cube row.
        root.addOrReplaceChild("r11", CubeListBuilder.create().texOffs(0, 112).addBox(1.5F, 44.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 176. r9's panel at v 168 needs 6 rows, reaching 174.
        return LayerDefinition.create(meshDefinition, 256, 176);
    }

    /**
     * Five wide and five tall: 80 by 80, with twenty 77-wide panels r0 to r19, the tallest layout
     * here. The 80-tall posts fill texture rows 0 to 88 under the box unwrap, so the middle cubes
     * start at v 89.
     */
    private static LayerDefinition garage_5x5() {
        MeshDefinition meshDefinition = new MeshDefinition();

        PartDefinition root = meshDefinition.getRoot();

        // The middle cubes alternate (0,89) and (161,0), and the three middle sill pieces share
        // (0,122). The posts, rails and cube row all use the 80-unit height.
        root.addOrReplaceChild("frame", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, 4.0F, 1.0F, 80.0F, 8.0F, faces("WENS")).texOffs(0, 0).addBox(79.0F, 0.0F, 4.0F, 1.0F, 80.0F, 8.0F, faces("WENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 4.0F, 1.5F, 80.0F, 1.0F, faces("ENS")).texOffs(19, 0).addBox(1.0F, 0.0F, 11.0F, 1.5F, 80.0F, 1.0F, faces("ENS")).texOffs(25, 0).addBox(77.5F, 0.0F, 4.0F, 1.5F, 80.0F, 1.0F, faces("WNS")).texOffs(25, 0).addBox(77.5F, 0.0F, 11.0F, 1.5F, 80.0F, 1.0F, faces("WNS")).texOffs(31, 0).addBox(0.0F, 80.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("WNSUD")).texOffs(0, 89).addBox(16.0F, 80.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(161, 0).addBox(32.0F, 80.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(0, 89).addBox(48.0F, 80.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("NSUD")).texOffs(96, 0).addBox(64.0F, 80.0F, 0.0F, 16.0F, 16.0F, 16.0F, faces("ENSUD")).texOffs(45, 122).addBox(2.5F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 122).addBox(16.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 122).addBox(32.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(0, 122).addBox(48.0F, 0.0F, 5.0F, 16.0F, 1.0F, 6.0F, faces("UNS")).texOffs(85, 122).addBox(64.0F, 0.0F, 5.0F, 13.5F, 1.0F, 6.0F, faces("UNS")), PartPose.ZERO);

        // The same bottom geometry as the other five-wide garages, centred on x 40. The small
        // boxes' regions start at v 256, beside r9's panel at (0,256), from u 159.
        PartDefinition r0 = root.addOrReplaceChild("r0", CubeListBuilder.create().texOffs(65, 89).addBox(1.5F, 0.0F, 6.5F, 77.0F, 4.0F, 3.0F, faces("NSUD")).texOffs(159, 256).addBox(38.0F, 0.5F, 5.0F, 4.0F, 3.0F, 1.5F, faces("NWEUD")).texOffs(171, 256).addBox(44.0F, 1.0F, 5.5F, 3.0F, 1.5F, 1.0F, faces("NWEUD")), PartPose.ZERO);

        // The pivot sits at (40, 2, 5), so the box spans x 39.5..40.5, y 1..3, z 4.5..5.
        r0.addOrReplaceChild("key", CubeListBuilder.create().texOffs(180, 256).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 0.5F, faces("NWEUD")), PartPose.offset(40.0F, 2.0F, 5.0F));

        // Panel regions here do not follow part order: r1 is at v 130, r2 to r9 run from 207 to
        // 256, and r10 to r19 fill 137 to 200, each 7 rows apart.
        root.addOrReplaceChild("r1", CubeListBuilder.create().texOffs(0, 130).addBox(1.5F, 4.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r2", CubeListBuilder.create().texOffs(0, 207).addBox(1.5F, 8.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r3", CubeListBuilder.create().texOffs(0, 214).addBox(1.5F, 12.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r4", CubeListBuilder.create().texOffs(0, 221).addBox(1.5F, 16.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r5", CubeListBuilder.create().texOffs(0, 228).addBox(1.5F, 20.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r6", CubeListBuilder.create().texOffs(0, 235).addBox(1.5F, 24.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r7", CubeListBuilder.create().texOffs(0, 242).addBox(1.5F, 28.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r8", CubeListBuilder.create().texOffs(0, 249).addBox(1.5F, 32.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r9", CubeListBuilder.create().texOffs(0, 256).addBox(1.5F, 36.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // r10 through r19 continue the stack from y 40 to 80 at the same 4-unit step, each with
        // only N and S faces.
        root.addOrReplaceChild("r10", CubeListBuilder.create().texOffs(0, 137).addBox(1.5F, 40.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r11", CubeListBuilder.create().texOffs(0, 144).addBox(1.5F, 44.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r12", CubeListBuilder.create().texOffs(0, 151).addBox(1.5F, 48.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r13", CubeListBuilder.create().texOffs(0, 158).addBox(1.5F, 52.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r14", CubeListBuilder.create().texOffs(0, 165).addBox(1.5F, 56.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r15", CubeListBuilder.create().texOffs(0, 172).addBox(1.5F, 60.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r16", CubeListBuilder.create().texOffs(0, 179).addBox(1.5F, 64.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r17", CubeListBuilder.create().texOffs(0, 186).addBox(1.5F, 68.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        root.addOrReplaceChild("r18", CubeListBuilder.create().texOffs(0, 193).addBox(1.5F, 72.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // The last panel spans y 76 to 80 and meets the cube row at y 80.
        root.addOrReplaceChild("r19", CubeListBuilder.create().texOffs(0, 200).addBox(1.5F, 76.0F, 7.0F, 77.0F, 4.0F, 2.0F, faces("NS")), PartPose.ZERO);

        // Declared texture height 264. The lowest regions start at v 256, and r9's panel needs 6
        // rows there, reaching 262.
        return LayerDefinition.create(meshDefinition, 256, 264);
    }
}
