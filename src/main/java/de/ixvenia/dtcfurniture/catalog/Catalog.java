package de.ixvenia.dtcfurniture.catalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * The furniture catalog, read once from the bundled {@code /data/b7_furniture/catalog.json}:
 * {@code {"blocks": [entry, ...], "aliases": {old id: new id}, "block_entity_aliases": {old id:
 * new id}}}. It is a classpath resource because registration needs it while the mod is still
 * being constructed. A missing or malformed file throws, so the mod fails to load.
 */
public final class Catalog {

    /** Classpath location of the catalog. */
    public static final String RESOURCE = "/data/b7_furniture/catalog.json";

    /** Every piece, in file order. */
    public final List<BlockSpec> blocks;
    /** The pieces by id. */
    public final Map<String, BlockSpec> byId;
    /** Legacy block/item ids (full ids) to their replacements (full ids), in file order. */
    public final Map<String, String> aliases;
    /** Legacy block-entity type ids to the block-entity type ids of this mod. */
    public final Map<String, String> blockEntityAliases;

    private static volatile @Nullable Catalog loaded;

    private Catalog(List<BlockSpec> blocks, Map<String, String> aliases, Map<String, String> blockEntityAliases) {
        this.blocks = List.copyOf(blocks);
        Map<String, BlockSpec> ids = new LinkedHashMap<>();
        for (BlockSpec spec : blocks) {
            if (ids.put(spec.id, spec) != null) throw new IllegalStateException("duplicate catalog id " + spec.id);
        }
        this.byId = Collections.unmodifiableMap(ids);
        this.aliases = Collections.unmodifiableMap(aliases);
        this.blockEntityAliases = Collections.unmodifiableMap(blockEntityAliases);
    }

    /** The catalog, read on first use and kept. */
    public static Catalog get() {
        Catalog current = loaded;
        if (current == null) {
            synchronized (Catalog.class) {
                current = loaded;
                if (current == null) {
                    current = read();
                    loaded = current;
                }
            }
        }
        return current;
    }

    private static Catalog read() {
        try (InputStream in = Catalog.class.getResourceAsStream(RESOURCE)) {
            if (in == null) throw new IllegalStateException("DTC Furniture: missing bundled resource " + RESOURCE);
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return parse(root);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new IllegalStateException("DTC Furniture: unreadable catalog " + RESOURCE + ": " + e.getMessage(), e);
        }
    }

    /** Builds a catalog from its JSON form. */
    static Catalog parse(JsonObject root) {
        List<BlockSpec> blocks = new ArrayList<>();
        int index = 0;
        for (JsonElement element : root.getAsJsonArray("blocks")) {
            try {
                blocks.add(BlockSpec.parse(element.getAsJsonObject()));
            } catch (IllegalArgumentException | IllegalStateException e) {
                throw new IllegalStateException("entry #" + index + " " + element.getAsJsonObject().get("id")
                        + ": " + e.getMessage(), e);
            }
            index++;
        }
        return new Catalog(blocks, ids(root, "aliases"), ids(root, "block_entity_aliases"));
    }

    /** An optional object of full id to full id. */
    private static Map<String, String> ids(JsonObject root, String field) {
        Map<String, String> out = new LinkedHashMap<>();
        if (!root.has(field)) return out;
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject(field).entrySet()) {
            String target = entry.getValue().getAsString();
            if (entry.getKey().indexOf(':') <= 0 || target.indexOf(':') <= 0) {
                throw new IllegalStateException(field + " must map full ids, got " + entry.getKey() + " -> " + target);
            }
            out.put(entry.getKey(), target);
        }
        return out;
    }
}
