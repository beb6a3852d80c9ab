/*
 * Loads the prop catalog from two bundled JSON resources the first time load() is called, and
 * keeps it for all later calls. parse reads each object in the "blocks" array of catalog.json into
 * an Entry, with its cuboids and its Compartment list. It then copies the legacy_ids.json mappings
 * into legacyBlocks and retiredBlocks. entry() looks a prop up by id in that shared instance.
 */
package de.ixvenia.dtcruinwerk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.ixvenia.dtcruinwerk.contents.ContentsData;
import de.ixvenia.dtcruinwerk.motion.Motion;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * The prop definitions, read from the bundled {@code catalog.json} and {@code legacy_ids.json}.
 */
public final class Catalog {

    /**
     * A lootable sub-part of a prop: a drawer on a cabinet, a shelf, an urn body.
     * {@code selector} is the click region (relative to the block).
     */
    public record Compartment(
            String id,
            String labelKey,
            String labelSuffix,
            String loot,
            String sound,
            int slots,
            double[] selector,
            Motion motion,
            ContentsData.@Nullable Room room
    ) {
    }

    /**
     * One prop: one block, its hard shape, and its click compartments.
     */
    public record Entry(
            String id,
            String sound,
            float strength,
            boolean collide,
            int light,
            double[][] shape,
            String fx,
            String category,
            int compartments,
            int turn,
            String base,
            List<Compartment> comps
    ) {
        /**
         * A single full-block cuboid from 0 to 16 on each axis, with a null base and no
         * compartments, so legacyTwin() and moving() both return false.
         */
        static final Entry EMPTY = new Entry("empty", "metal", 1F, true, 0,
                new double[][]{{0D, 0D, 0D, 16D, 16D, 16D}}, null, "misc", 0, 0, null, List.of());

        /** True for a stand-in that has a base prop. */
        public boolean legacyTwin() {
            // base is null whenever the JSON object has no "base" key.
            return base != null;
        }

        /** True when any compartment of this prop has a motion. */
        public boolean moving() {
            // An entry with no compartments has an empty stream here and so returns false.
            return comps.stream().anyMatch(compartment -> compartment.motion() != null);
        }
    }

    /**
     * Entries keep the order of the JSON array.
     */
    public final List<Entry> blocks = new ArrayList<>();
    /**
     * LinkedHashMap keeps the JSON key order, and a repeated key keeps its last value.
     */
    public final Map<String, String> legacyBlocks = new LinkedHashMap<>();
    public final Map<String, String> retiredBlocks = new LinkedHashMap<>();
    /**
     * volatile makes a thread that reads a non-null value see the fully built catalog.
     */
    private static volatile Catalog loaded;

    private Catalog() {
    }

    /** The loaded catalog, parsed once and cached. */
    public static Catalog load() {
        // Reading into a local means the volatile field is read only once on the fast path.
        Catalog current = loaded;
        if (current == null) {
            synchronized (Catalog.class) {
                // The second check is needed because another thread may have finished parsing
                // while this one waited for the lock.
                current = loaded;
                if (current == null) {
                    // If parsing throws, loaded stays null and the next call tries again.
                    current = parse();
                    loaded = current;
                }
            }
        }
        return current;
    }

    /** The entry for one prop id; an unknown id throws. */
    public static Entry entry(String id) {
        // This is a linear scan, so with duplicate ids the first entry in file order wins.
        for (var entry : load().blocks) {
            if (entry.id().equals(id)) {
                return entry;
            }
        }
        throw new IllegalArgumentException("DTC Ruinwerk: unknown prop " + id);
    }

    private static Catalog parse() {
        Catalog catalog = new Catalog();
        // id, sound, strength, collide, light, cat and shape must be present, while fx,
        // compartments, turn and base fall back to null or 0.
        for (var element : read("/data/b7_ruins/ruinwerk/catalog.json").getAsJsonArray("blocks")) {
            var object = element.getAsJsonObject();
            var shape = object.getAsJsonArray("shape");
            double[][] cuboids = new double[shape.size()][];
            // Each shape row needs at least six numbers: fewer throws IndexOutOfBoundsException
            // and extra values are ignored.
            for (int i = 0; i < shape.size(); i++) {
                var values = shape.get(i).getAsJsonArray();
                cuboids[i] = new double[6];
                for (int axis = 0; axis < 6; axis++) {
                    cuboids[i][axis] = values.get(axis).getAsDouble();
                }
            }
            catalog.blocks.add(new Entry(
                    object.get("id").getAsString(),
                    object.get("sound").getAsString(),
                    object.get("strength").getAsFloat(),
                    object.get("collide").getAsBoolean(),
                    object.get("light").getAsInt(),
                    cuboids,
                    object.has("fx") && !object.get("fx").isJsonNull() ? object.get("fx").getAsString() : null,
                    object.get("cat").getAsString(),
                    object.has("compartments") ? object.get("compartments").getAsInt() : 0,
                    object.has("turn") ? object.get("turn").getAsInt() : 0,
                    object.has("base") ? object.get("base").getAsString() : null,
                    compartments(object)
            ));
        }
        var legacy = read("/data/b7_ruins/ruinwerk/legacy_ids.json");
        // The "zcraft_decorations" object must be present, but "retired" is optional.
        for (var entry : legacy.getAsJsonObject("zcraft_decorations").entrySet()) {
            catalog.legacyBlocks.put(entry.getKey(), entry.getValue().getAsString());
        }
        if (legacy.has("retired")) {
            for (var entry : legacy.getAsJsonObject("retired").entrySet()) {
                catalog.retiredBlocks.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return catalog;
    }

    private static List<Compartment> compartments(com.google.gson.JsonObject object) {
        // A prop without "comps" gets the shared empty immutable list.
        if (!object.has("comps")) {
            return List.of();
        }
        List<Compartment> result = new ArrayList<>();
        for (var element : object.getAsJsonArray("comps")) {
            var part = element.getAsJsonObject();
            var sel = part.getAsJsonArray("sel");
            double[] selector = new double[6];
            // The selector follows the same six-value rule as a shape row.
            for (int i = 0; i < 6; i++) {
                selector[i] = sel.get(i).getAsDouble();
            }
            result.add(new Compartment(
                    part.get("id").getAsString(),
                    part.get("label").getAsString(),
                    part.get("suffix").getAsString(),
                    part.get("loot").getAsString(),
                    part.get("sound").getAsString(),
                    part.get("slots").getAsInt(),
                    selector,
                    Motion.parse(part),
                    ContentsData.Room.parse(part)
            ));
        }
        // The result is an unmodifiable list, so callers cannot change a prop's compartments.
        return List.copyOf(result);
    }

    private static JsonObject read(String path) {
        // The path is absolute from the classpath root, and try-with-resources closes the stream
        // on every exit.
        try (InputStream stream = Catalog.class.getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalStateException("DTC Ruinwerk: missing bundled resource " + path);
            }
            // The top-level JSON value must be an object, so a top-level array fails here.
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            // A checked IOException is rethrown unchecked with the path, so load() declares no
            // checked exceptions.
            throw new IllegalStateException("DTC Ruinwerk: unreadable bundled resource " + path, exception);
        }
    }
}
