/*
 * Turns a JSON array of block entries into an immutable list of BlockSpec records and aborts the
 * whole load at the first invalid value. The Reader entry point converts JSON syntax errors into
 * IllegalArgumentException and hands the tree to the array walker. The walker visits entries in
 * order and shares a set of already accepted ids, which serves both duplicate detection and the
 * stairs base_block lookup. Each entry is checked by small typed accessors plus cross-field rules,
 * and its shape boxes go through key normalization and range checks.
 */
package de.ixvenia.dtcdecor.spec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import de.ixvenia.dtcdecor.spec.BlockSpec.Category;
import de.ixvenia.dtcdecor.spec.BlockSpec.Facing;
import de.ixvenia.dtcdecor.spec.BlockSpec.Kind;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Strict {@code blocks.json} parser: every spec field is validated at load time and the first violation
 * aborts the load with a message naming block and field.
 *
 * <p>Normalization happens here, not downstream: shape box keys are normalized (two keys naming the same
 * direction collide), ids are checked against {@code [a-z0-9_./-]}, and a stairs {@code base_block} must
 * point to an id earlier in the same file.
 */
public final class SpecParser {

    /**
     * matches() must cover the whole id, so "crate/small-1" passes while "Crate" or an id with a
     * space fails.
     */
    private static final java.util.regex.Pattern ID = java.util.regex.Pattern.compile("[a-z0-9_./-]+");
    /**
     * The pattern checks only the spelling: an uppercase letter followed by uppercase letters,
     * digits or underscores, so "METAL" passes and "metal" fails.
     */
    private static final java.util.regex.Pattern SOUND = java.util.regex.Pattern.compile("[A-Z][A-Z0-9_]*");

    /** Boxes may extend up to one block beyond the block cell on each side. */
    private static final double MIN_COORD = -16.0;
    /**
     * Both bounds are inclusive, so a box such as [-16,0,0,32,16,16] is the widest accepted along
     * x.
     */
    private static final double MAX_COORD = 32.0;

    /**
     * Holds only static methods and is never instantiated.
     */
    private SpecParser() {
    }

    /** Parse a {@code blocks.json} stream. Throws {@link IllegalArgumentException} naming the first problem. */
    public static List<BlockSpec> parse(Reader reader) {
        JsonElement root;
        // Gson reports malformed input as JsonParseException subtypes; rewrapping keeps the cause,
        // so callers only need to handle IllegalArgumentException.
        try {
            root = JsonParser.parseReader(reader);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("blocks.json is not valid JSON: " + e.getMessage(), e);
        }
        return parse(root);
    }

    /**
     * Also reached from BlockSpec.parse, which wraps a single entry in a one-element array; an
     * empty array yields an empty list.
     */
    public static List<BlockSpec> parse(JsonElement root) {
        if (root == null || !root.isJsonArray()) {
            throw new IllegalArgumentException("blocks.json must be a JSON array of block specs");
        }
        JsonArray array = root.getAsJsonArray();
        List<BlockSpec> specs = new ArrayList<>(array.size());
        // Ids of entries accepted so far; an id joins only after its own entry parsed, so a stairs
        // entry cannot use itself or a later entry as its base.
        Set<String> earlier = new HashSet<>();
        for (int i = 0; i < array.size(); i++) {
            BlockSpec spec = parseEntry(array.get(i), i, earlier);
            earlier.add(spec.id());
            specs.add(spec);
        }
        // parseEntry either returns a spec or throws, so the copied list never holds nulls.
        return List.copyOf(specs);
    }

    private static BlockSpec parseEntry(JsonElement element, int index, Set<String> earlier) {
        // A JSON null element is not null here but fails isJsonObject, so both cases get the same
        // message.
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException("blocks.json entry #" + index + " is not an object");
        }
        JsonObject obj = element.getAsJsonObject();
        // The id is read on its own first, because every later message quotes it; if the id itself
        // is bad, only the entry index can be reported.
        String id;
        try {
            id = string(obj, "id");
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("blocks.json entry #" + index + ": " + e.getMessage(), e);
        }
        // Every failure from build is wrapped here, e.g. light 20 in entry 3 with id "lamp" reads
        // "Malformed spec for block 'lamp' (entry #3): light must be 0..15, got 20.0".
        try {
            if (!ID.matcher(id).matches()) {
                throw new IllegalArgumentException("id must match " + ID.pattern());
            }
            // The first entry with an id wins and any later repeat fails the load.
            if (earlier.contains(id)) {
                throw new IllegalArgumentException("duplicate id");
            }
            return build(id, obj, earlier);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Malformed spec for block '" + id + "' (entry #" + index + "): "
                    + e.getMessage(), e);
        }
    }

    private static BlockSpec build(String id, JsonObject obj, Set<String> earlier) {
        // Matching is against lowercased constant names, so "stairs" is accepted but "STAIRS" is
        // not.
        Kind kind = enumValue(Kind.class, string(obj, "kind"), "kind");
        Category category = enumValue(Category.class, string(obj, "category"), "category");
        Facing facing = enumValue(Facing.class, string(obj, "facing"), "facing");
        boolean axis = bool(obj, "axis");
        boolean attachFace = bool(obj, "attach_face");
        if (attachFace && (facing == Facing.ALL || facing == Facing.NONE)) {
            throw new IllegalArgumentException("attach_face only supports horizontal facing, got facing="
                    + facing.name().toLowerCase(Locale.ROOT));
        }
        // Axis blocks must have facing none and no attach face, e.g. axis=true with
        // facing=horizontal is rejected.
        if (axis && (attachFace || facing != Facing.NONE)) {
            throw new IllegalArgumentException("axis cannot be combined with facing or attach_face");
        }
        String sound = string(obj, "sound");
        if (!SOUND.matcher(sound).matches()) {
            throw new IllegalArgumentException("sound must be a SoundType field name, got '" + sound + "'");
        }

        // The value is read as a double and narrowed to float before the checks, so -1 passes and
        // -0.5 fails.
        float hardness = (float) number(obj, "hardness");
        if (hardness < 0 && hardness != -1.0F) {
            throw new IllegalArgumentException("hardness must be >= 0 or -1 (unbreakable), got " + hardness);
        }
        float resistance = (float) number(obj, "resistance");
        if (resistance < 0) {
            throw new IllegalArgumentException("resistance must be >= 0, got " + resistance);
        }
        // Whole-valued numbers such as 7.0 are accepted as 7, while 7.5 fails in integer().
        int light = integer(obj, "light");
        if (light < 0 || light > 15) {
            throw new IllegalArgumentException("light must be 0..15, got " + light);
        }

        String baseBlock = optionalString(obj, "base_block");
        // Only stairs are checked against earlier ids; other kinds accept any non-empty string
        // here.
        if (kind == Kind.STAIRS && baseBlock != null && !earlier.contains(baseBlock)) {
            throw new IllegalArgumentException("base_block '" + baseBlock + "' must be an id listed earlier in blocks.json");
        }

        Integer buttonTicks = optionalInteger(obj, "button_ticks");
        // Zero or negative tick counts fail, whatever the kind.
        if (buttonTicks != null && buttonTicks <= 0) {
            throw new IllegalArgumentException("button_ticks must be positive, got " + buttonTicks);
        }

        // Arguments are evaluated left to right, so the remaining fields are validated in this
        // order and, for example, a bad waterlogged value is reported before any shape error.
        return new BlockSpec(
                id,
                kind,
                category,
                facing,
                axis,
                attachFace,
                bool(obj, "waterlogged"),
                sound,
                hardness,
                resistance,
                light,
                bool(obj, "emissive"),
                bool(obj, "collision"),
                bool(obj, "occlusion"),
                shapes(obj),
                baseBlock,
                optionalString(obj, "set_type"),
                optionalString(obj, "wood_type"),
                buttonTicks,
                bool(obj, "ladder"),
                bool(obj, "flammable"),
                optionalFloat(obj, "friction"),
                optionalFloat(obj, "speed"),
                optionalFloat(obj, "jump"),
                optionalBool(obj, "furniture"),
                optionalBool(obj, "moving"));
    }

    /**
     * Shape boxes, keyed by direction. Keys are normalized by {@link #canonicalShapeKey}; anything else is a
     * load failure. Two keys naming the same direction collide instead of silently overwriting each other.
     */
    private static Map<String, List<double[]>> shapes(JsonObject obj) {
        JsonElement element = obj.get("shapes");
        // A missing or null shapes field means a full cube, while an empty object is rejected
        // further down.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("'shapes' must be an object or null");
        }
        Map<String, List<double[]>> out = new LinkedHashMap<>();
        // LinkedHashMap keeps the JSON key order; messages quote the raw key as written.
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            String key = canonicalShapeKey(entry.getKey());
            // put returns the earlier value when two spellings normalize alike, e.g. "south_floor"
            // after "floor_south"; the boxes of the second key are validated before the collision
            // is detected.
            if (out.put(key, boxes(entry.getKey(), entry.getValue())) != null) {
                throw new IllegalArgumentException("shape key '" + entry.getKey() + "' is a duplicate of '" + key + "'");
            }
        }
        if (out.isEmpty()) {
            throw new IllegalArgumentException("'shapes' is empty (use null for a full cube)");
        }
        return Collections.unmodifiableMap(out);
    }

    /** Normalize a shape key: bare groups as-is, compounds as {@code <attach_face>_<direction>}. */
    public static String canonicalShapeKey(String key) {
        // Bare keys must match exactly and case-sensitively, so "North" falls through to the
        // error.
        if (key.equals(BlockSpec.ALL) || BlockSpec.HORIZONTAL_DIRECTIONS.contains(key)
                || BlockSpec.VERTICAL_DIRECTIONS.contains(key) || BlockSpec.AXES.contains(key)) {
            return key;
        }
        // The key is split at its first underscore, and sep > 0 rejects a leading underscore:
        // "east_wall" becomes "wall_east", while "floor_up" fails because only horizontal
        // directions pair with attach faces.
        int sep = key.indexOf('_');
        if (sep > 0) {
            String first = key.substring(0, sep);
            String second = key.substring(sep + 1);
            if (BlockSpec.ATTACH_FACES.contains(first) && BlockSpec.HORIZONTAL_DIRECTIONS.contains(second)) {
                return BlockSpec.attachKey(first, second);
            }
            if (BlockSpec.HORIZONTAL_DIRECTIONS.contains(first) && BlockSpec.ATTACH_FACES.contains(second)) {
                return BlockSpec.attachKey(second, first);
            }
        }
        throw new IllegalArgumentException("unknown shape key '" + key + "'");
    }

    private static List<double[]> boxes(String key, JsonElement element) {
        if (!element.isJsonArray() || element.getAsJsonArray().isEmpty()) {
            throw new IllegalArgumentException("shapes." + key + " must be a non-empty list of boxes");
        }
        List<double[]> out = new ArrayList<>();
        for (JsonElement boxEl : element.getAsJsonArray()) {
            // Each box lists min x, y, z followed by max x, y, z.
            if (!boxEl.isJsonArray() || boxEl.getAsJsonArray().size() != 6) {
                throw new IllegalArgumentException("shapes." + key + " box " + boxEl + " must be [x0,y0,z0,x1,y1,z1]");
            }
            double[] box = new double[6];
            for (int i = 0; i < 6; i++) {
                JsonElement coord = boxEl.getAsJsonArray().get(i);
                // Short-circuiting ensures getAsDouble is only called on JSON numbers; strings,
                // NaN and values outside the range all fail.
                if (!isNumber(coord) || !Double.isFinite(coord.getAsDouble()) || coord.getAsDouble() < MIN_COORD || coord.getAsDouble() > MAX_COORD) {
                    throw new IllegalArgumentException("shapes." + key + " box " + boxEl + " needs numbers in "
                            + MIN_COORD + ".." + MAX_COORD);
                }
                box[i] = coord.getAsDouble();
            }
            // Equal min and max are allowed, so a flat box like [0,0,0,16,0,16] is accepted.
            if (box[0] > box[3] || box[1] > box[4] || box[2] > box[5]) {
                throw new IllegalArgumentException("shapes." + key + " box " + Arrays.toString(box) + " has min > max");
            }
            out.add(box);
        }
        return List.copyOf(out);
    }

    // ---- required / optional field access --------------------------------------------------------

    private static JsonElement required(JsonObject obj, String field) {
        JsonElement element = obj.get(field);
        // An absent field and an explicit JSON null are both treated as missing.
        if (element == null || element.isJsonNull()) {
            throw new IllegalArgumentException("missing required field '" + field + "'");
        }
        return element;
    }

    private static boolean isNumber(JsonElement element) {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber();
    }

    private static String string(JsonObject obj, String field) {
        JsonElement element = required(obj, field);
        // Numbers and booleans are rejected even though Gson could convert them with getAsString,
        // and "" counts as missing.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString() || element.getAsString().isEmpty()) {
            throw new IllegalArgumentException("'" + field + "' must be a non-empty string, got " + element);
        }
        return element.getAsString();
    }

    private static String optionalString(JsonObject obj, String field) {
        JsonElement element = obj.get(field);
        // Absent or null gives null; a present value of the wrong type still fails through
        // string().
        return element == null || element.isJsonNull() ? null : string(obj, field);
    }

    private static boolean bool(JsonObject obj, String field) {
        JsonElement element = required(obj, field);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException("'" + field + "' must be true/false, got " + element);
        }
        return element.getAsBoolean();
    }

    private static boolean optionalBool(JsonObject obj, String field) {
        JsonElement element = obj.get(field);
        // Absent or null yields false; a present non-boolean value still throws from bool().
        return element != null && !element.isJsonNull() && bool(obj, field);
    }

    private static double number(JsonObject obj, String field) {
        JsonElement element = required(obj, field);
        // Besides rejecting non-numbers, this also rejects non-finite values, so NaN or infinity
        // never reach the float fields.
        if (!isNumber(element) || !Double.isFinite(element.getAsDouble())) {
            throw new IllegalArgumentException("'" + field + "' must be a number, got " + element);
        }
        return element.getAsDouble();
    }

    private static Float optionalFloat(JsonObject obj, String field) {
        JsonElement element = obj.get(field);
        return element == null || element.isJsonNull() ? null : (float) number(obj, field);
    }

    private static int integer(JsonObject obj, String field) {
        double value = number(obj, field);
        // rint leaves whole numbers unchanged, so 3.0 gives 3 and 2.5 fails; the magnitude check
        // keeps the int cast from clamping large values.
        if (value != Math.rint(value) || Math.abs(value) > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("'" + field + "' must be an integer, got " + value);
        }
        return (int) value;
    }

    private static Integer optionalInteger(JsonObject obj, String field) {
        JsonElement element = obj.get(field);
        // Absent or null yields null, so callers must treat the boxed result as possibly unset.
        return element == null || element.isJsonNull() ? null : integer(obj, field);
    }

    private static <E extends Enum<E>> E enumValue(Class<E> type, String value, String field) {
        // The error lists the allowed names in declaration order, e.g. "'facing' must be one of
        // [horizontal, all, none], got 'up'".
        for (E constant : type.getEnumConstants()) {
            if (constant.name().toLowerCase(Locale.ROOT).equals(value)) {
                return constant;
            }
        }
        List<String> allowed = new ArrayList<>();
        for (E constant : type.getEnumConstants()) {
            allowed.add(constant.name().toLowerCase(Locale.ROOT));
        }
        throw new IllegalArgumentException("'" + field + "' must be one of " + allowed + ", got '" + value + "'");
    }
}
