package de.ixvenia.dtcfurniture.catalog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * One catalog piece: what block class it becomes ({@link #kind}), its block-state features, shapes,
 * seat, storage, water tank, cooking and display heights and its movable parts. Lengths are in
 * model sixteenths of the unturned model (the piece faces north, its front is +z). Read from
 * {@code /data/b7_furniture/catalog.json} by {@link Catalog}.
 */
public final class BlockSpec {

    /** Block-state feature keys a spec may list under {@code props}. */
    public static final Set<String> FEATURES = Set.of("facing", "facing6", "face", "open", "powered", "lit",
            "enabled", "hinge", "left", "right", "tucked", "shape", "north", "fill", "dirty", "type", "waterlogged");

    /** Keys an entry may carry in the catalog. */
    private static final Set<String> KEYS = Set.of("id", "kind", "family", "variant", "be", "item", "sound",
            "strength", "light", "power", "props", "shape", "tucked_shape", "face_shapes", "seat", "slots", "tank",
            "drain", "drain_foot", "flush", "cook_slots", "cook_y", "display_y", "blades", "parts", "parts_by_hinge");

    /** Features the block classes read without checking, per kind. */
    private static final Map<String, List<String>> NEEDED = Map.ofEntries(
            Map.entry("chair", List.of("facing", "tucked")),
            Map.entry("table", List.of("north")),
            Map.entry("sofa", List.of("facing", "shape")),
            Map.entry("cabinetry", List.of("facing", "shape")),
            Map.entry("bath", List.of("facing", "type")),
            Map.entry("fridge", List.of("facing")),
            Map.entry("doorbell", List.of("facing", "powered", "enabled")),
            Map.entry("fan", List.of("facing6", "lit")),
            Map.entry("switch", List.of("enabled")),
            Map.entry("generator", List.of("powered")),
            Map.entry("toaster", List.of("powered")),
            Map.entry("trampoline", List.of("shape")));

    /** Kinds whose block needs a block entity to do anything. */
    private static final Set<String> WITH_BLOCK_ENTITY = Set.of("storage", "stove", "microwave", "fridge",
            "fixture", "toilet", "bath", "light", "fan", "switch", "doorbell", "screen", "workbench", "generator",
            "transformer", "grill", "pan", "toaster", "display");

    /** Registry path of the block and item. */
    public final String id;
    /** Behaviour class, e.g. {@code chair}, {@code storage}, {@code fixture}. */
    public final String kind;
    /** Group for joining neighbours, shape property and creative tab; defaults to the kind. */
    public final String family;
    /** Colour or wood variant, e.g. {@code light}; null if unset. */
    public final @Nullable String variant;
    /** Block-entity kind, also the block-entity type path; null for none. */
    public final @Nullable String be;
    /** Whether the block gets an item. */
    public final boolean hasItem;
    /** Sound group: metal, stone, wool, glass, grass, anything else is wood. */
    public final String sound;
    /** Hardness; blast resistance is twice this. */
    public final float strength;
    /** Light level while powered. */
    public final int light;
    /** Power role: {@code "source"}, {@code "module"}, or null for no power link. */
    public final @Nullable String power;
    /** Outline and collision boxes; empty means a full cube. */
    public final List<double[]> shape;
    /** Boxes while tucked, or null to keep {@link #shape}. */
    public final @Nullable List<double[]> tuckedShape;
    /** Boxes per attach face ({@code floor}, {@code wall}, {@code ceiling}). */
    public final Map<String, List<double[]>> faceShapes;
    /** Seat height in sixteenths; negative for no seat. */
    public final double seatY;
    /** Seat depth in sixteenths along the model z axis. */
    public final double seatZ;
    /** Container slots; 0 for none. */
    public final int slots;
    /** Water tank capacity in millibuckets; 0 for none. */
    public final int tank;
    /** Drain box (bath: head half), or null. */
    public final double @Nullable [] drain;
    /** Drain box of a bath's foot half, or null. */
    public final double @Nullable [] drainFoot;
    /** Flush lever box of a toilet, or null. */
    public final double @Nullable [] flush;
    /** Food slots of a cooker. */
    public final int cookSlots;
    /** Height of the cooking surface in sixteenths. */
    public final float cookY;
    /** Height of a displayed item in sixteenths. */
    public final float displayY;
    /** Standalone model id of a fan's blades, or null. */
    public final @Nullable String blades;
    /** Movable parts for blocks without a hinge, and the fallback for hinged ones. */
    public final List<PartSpec> parts;
    /** Movable parts per hinge side ({@code left}, {@code right}). */
    public final Map<String, List<PartSpec>> partsByHinge;

    private final Set<String> features;

    private BlockSpec(JsonObject json) {
        for (String key : json.keySet()) {
            if (!KEYS.contains(key)) throw new IllegalArgumentException("unknown key '" + key + "'");
        }
        id = CatalogJson.string(json, "id");
        if (!id.matches("[a-z0-9_]+")) throw new IllegalArgumentException("id must match [a-z0-9_]+");
        kind = CatalogJson.string(json, "kind");
        family = CatalogJson.string(json, "family", kind);
        variant = CatalogJson.string(json, "variant", null);
        be = CatalogJson.string(json, "be", null);
        hasItem = CatalogJson.bool(json, "item", true);
        sound = CatalogJson.string(json, "sound", "wood");
        strength = (float) CatalogJson.number(json, "strength", 1.5);
        light = CatalogJson.integer(json, "light", 0);
        if (light < 0 || light > 15) throw new IllegalArgumentException("light must be 0..15, got " + light);
        power = CatalogJson.string(json, "power", null);
        if (power != null && !power.equals("source") && !power.equals("module")) {
            throw new IllegalArgumentException("power must be source or module, got '" + power + "'");
        }
        features = features(json);
        List<double[]> boxes = CatalogJson.boxes(json, "shape");
        shape = boxes == null ? List.of() : boxes;
        tuckedShape = CatalogJson.boxes(json, "tucked_shape");
        faceShapes = faceShapes(json);
        if (json.has("seat")) {
            double[] seat = CatalogJson.numbers(json.get("seat"), 2, "seat");
            seatY = seat[0];
            seatZ = seat[1];
            if (seatY < 0) throw new IllegalArgumentException("seat height must not be negative");
        } else {
            seatY = -1;
            seatZ = 8;
        }
        slots = CatalogJson.integer(json, "slots", 0);
        tank = CatalogJson.integer(json, "tank", 0);
        if (slots < 0 || tank < 0) throw new IllegalArgumentException("slots and tank must not be negative");
        drain = CatalogJson.box(json, "drain");
        drainFoot = CatalogJson.box(json, "drain_foot");
        flush = CatalogJson.box(json, "flush");
        cookSlots = CatalogJson.integer(json, "cook_slots", 0);
        cookY = (float) CatalogJson.number(json, "cook_y", 0);
        displayY = (float) CatalogJson.number(json, "display_y", 0);
        blades = CatalogJson.string(json, "blades", null);
        parts = parts(json.get("parts"), "parts");
        partsByHinge = partsByHinge(json);

        for (String needed : NEEDED.getOrDefault(kind, List.of())) {
            if (!features.contains(needed)) {
                throw new IllegalArgumentException("kind " + kind + " needs the '" + needed + "' prop");
            }
        }
        if (be == null && WITH_BLOCK_ENTITY.contains(kind)) {
            throw new IllegalArgumentException("kind " + kind + " needs a 'be'");
        }
        if (features.contains("facing") && features.contains("facing6")) {
            throw new IllegalArgumentException("props facing and facing6 exclude each other");
        }
    }

    /** Parses one catalog entry; the message of a failure names the field. */
    static BlockSpec parse(JsonObject json) {
        return new BlockSpec(json);
    }

    /** Whether the piece has the block-state feature {@code key} (see {@link #FEATURES}). */
    public boolean has(String key) {
        return features.contains(key);
    }

    /** Whether the piece feeds the power grid. */
    public boolean isPowerSource() {
        return "source".equals(power);
    }

    /** Whether the piece draws power from the grid. */
    public boolean isPowerModule() {
        return "module".equals(power);
    }

    /** The parts for a placed hinge side ({@code left}/{@code right}), else the plain parts. */
    public List<PartSpec> partsFor(@Nullable String hinge) {
        List<PartSpec> sided = hinge == null ? null : partsByHinge.get(hinge);
        return sided != null ? sided : parts;
    }

    /** The most parts any hinge side has. */
    public int partCount() {
        int count = parts.size();
        for (List<PartSpec> sided : partsByHinge.values()) count = Math.max(count, sided.size());
        return count;
    }

    private static Set<String> features(JsonObject json) {
        JsonElement element = json.get("props");
        if (element == null) return Set.of();
        if (!element.isJsonArray()) throw new IllegalArgumentException("'props' must be an array of names");
        List<String> names = new ArrayList<>();
        for (JsonElement name : element.getAsJsonArray()) {
            String key = name.getAsString();
            if (!FEATURES.contains(key)) throw new IllegalArgumentException("unknown prop '" + key + "'");
            names.add(key);
        }
        return Set.copyOf(names);
    }

    private static Map<String, List<double[]>> faceShapes(JsonObject json) {
        JsonElement element = json.get("face_shapes");
        if (element == null) return Map.of();
        Map<String, List<double[]>> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> face : element.getAsJsonObject().entrySet()) {
            if (!Set.of("floor", "wall", "ceiling").contains(face.getKey())) {
                throw new IllegalArgumentException("face_shapes key must be floor, wall or ceiling, got '"
                        + face.getKey() + "'");
            }
            out.put(face.getKey(), CatalogJson.boxes(face.getValue(), "face_shapes." + face.getKey()));
        }
        return Map.copyOf(out);
    }

    private List<PartSpec> parts(@Nullable JsonElement element, String field) {
        if (element == null) return List.of();
        if (!element.isJsonArray()) throw new IllegalArgumentException("'" + field + "' must be an array of parts");
        JsonArray array = element.getAsJsonArray();
        List<PartSpec> out = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            try {
                out.add(PartSpec.parse(array.get(i).getAsJsonObject(), i, slots));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(field + "[" + i + "]: " + e.getMessage(), e);
            }
        }
        return List.copyOf(out);
    }

    private Map<String, List<PartSpec>> partsByHinge(JsonObject json) {
        JsonElement element = json.get("parts_by_hinge");
        if (element == null) return Map.of();
        Map<String, List<PartSpec>> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> side : element.getAsJsonObject().entrySet()) {
            if (!side.getKey().equals("left") && !side.getKey().equals("right")) {
                throw new IllegalArgumentException("parts_by_hinge key must be left or right, got '"
                        + side.getKey() + "'");
            }
            out.put(side.getKey(), parts(side.getValue(), "parts_by_hinge." + side.getKey()));
        }
        return Map.copyOf(out);
    }
}
