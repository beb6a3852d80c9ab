package de.ixvenia.dtcdecor.spec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One parsed {@code blocks.json} entry. Pure data; validated by {@link SpecParser}.
 *
 * @param id          block id matching {@code [a-z0-9_./-]+}
 * @param kind        {@link Kind}
 * @param category    {@link Category}
 * @param facing      {@link Facing}
 * @param axis        block has an axis property; not combined with facing or attach face
 * @param attachFace  block has an attach-face property; not combined with {@code facing=all}
 * @param waterlogged block can be waterlogged
 * @param sound       {@code SoundType} field name, e.g. {@code "METAL"}
 * @param hardness    destroy time; {@code -1} = unbreakable
 * @param resistance  blast resistance
 * @param light       light emission {@code 0..15}
 * @param emissive    glows
 * @param collision   has collision
 * @param occlusion   occludes neighbours
 * @param shapes      collision/selection boxes keyed as {@code all}, {@code <attach_face>_<facing>}, or a
 *                    horizontal/vertical/axis direction; {@code null} = full 1x1x1 cube
 * @param baseBlock   referenced block id; for stairs it must be listed earlier in the same file;
 *                    {@code null} if unset
 * @param setType     optional set type id
 * @param woodType    optional wood type id
 * @param buttonTicks button press duration, positive; {@code null} if unset
 * @param ladder            ladder behaviour
 * @param flammable         catches fire
 * @param friction          optional friction; {@code null} if unset
 * @param speed             optional speed factor; {@code null} if unset
 * @param jump              optional jump factor; {@code null} if unset
 * @param furniture         furniture flag; {@code false} if absent
 * @param moving            moving flag; {@code false} if absent
 */
public record BlockSpec(
        String id,
        Kind kind,
        Category category,
        Facing facing,
        boolean axis,
        boolean attachFace,
        boolean waterlogged,
        String sound,
        float hardness,
        float resistance,
        int light,
        boolean emissive,
        boolean collision,
        boolean occlusion,
        Map<String, List<double[]>> shapes,
        String baseBlock,
        String setType,
        String woodType,
        Integer buttonTicks,
        boolean ladder,
        boolean flammable,
        Float friction,
        Float speed,
        Float jump,
        boolean furniture,
        boolean moving
) {

    /** What the block physically is. */
    public enum Kind {
        /**
         * Each constant's lowercase name is its value in the JSON "kind" field, e.g. FENCE_GATE is
         * written "fence_gate"; upper-case spellings are rejected.
         */
        DECOR,
        CUBE,
        CRATE,
        STAIRS,
        SLAB,
        WALL,
        FENCE,
        FENCE_GATE,
        PANE,
        DOOR,
        TRAPDOOR,
        PRESSURE_PLATE,
        BUTTON
    }

    /**
     * The parser matches the lowercase constant name, so id() returns the same string that appears
     * in the JSON "category" field.
     */
    public enum Category {
        BUILDING, INTERIOR, STREET, VEHICLES, LAB, MILITARY, DEBRIS;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Attach face is rejected together with ALL, and axis is accepted only together with NONE.
     */
    public enum Facing { HORIZONTAL, ALL, NONE }

    /** Shape key whose boxes apply to every direction without boxes of its own. */
    public static final String ALL = "all";

    public static final Set<String> HORIZONTAL_DIRECTIONS = Set.of("north", "south", "east", "west");
    public static final Set<String> VERTICAL_DIRECTIONS = Set.of("up", "down");
    public static final Set<String> AXES = Set.of("x", "y", "z");
    public static final Set<String> ATTACH_FACES = Set.of("floor", "wall", "ceiling");

    /**
     * Shape-composite key: combines the attach-face property (see {@link #attachFace()}) with a horizontal
     * facing, so e.g. {@code floor_south} and {@code wall_south} select different boxes.
     */
    public static String attachKey(String attachFace, String facing) {
        // Attach face always comes first; canonicalShapeKey rewrites both accepted orders to this
        // form so that lookups and stored keys agree.
        return attachFace + "_" + facing;
    }

    /**
     * Selection/collision boxes for the given shape key, falling back to the {@code all} boxes.
     * {@code null} = 1x1x1.
     */
    public List<double[]> boxesFor(String direction) {
        if (shapes == null) {
            return null;
        }
        // Falls back to the "all" boxes only when the key has none of its own. The result is null
        // when neither is present, which means a full cube.
        List<double[]> exact = shapes.get(direction);
        return exact != null ? exact : shapes.get(ALL);
    }

    /** Parse a single {@code blocks.json} entry. */
    public static BlockSpec parse(JsonElement root) {
        // A single entry goes through the same validation as a whole file. Its set of earlier ids
        // is empty, so a stairs entry with any base_block always fails here.
        List<BlockSpec> specs = SpecParser.parse(wrap(root));
        // The parser either throws or returns one spec per entry, so the list holds exactly one
        // element.
        return specs.get(0);
    }

    private static JsonArray wrap(JsonElement root) {
        JsonArray array = new JsonArray();
        array.add(root);
        return array;
    }
}
