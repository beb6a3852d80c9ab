package de.calsator.deko.hit;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Decor glass data: the block ids and #broken parts read from
 * {@value #FILE}, and the {@code intact} block state property.
 */
public final class GlassProps {

    public static final BooleanProperty INTACT = BooleanProperty.create("intact");

    private static final String FILE = "/b7_decor/glass_blocks.json";

    /**
     * Stays null until the first load and doubles as the loaded flag.
     */
    private static Set<String> ids;

    /** part id → #broken part id */
    private static Map<String, String> parts;

    private GlassProps() {
    }

    public static synchronized Set<String> ids() {
        load();
        return ids;
    }

    public static synchronized Map<String, String> parts() {
        load();
        return parts;
    }

    /**
     * Runs under the class lock of ids() and parts(), so the file is read at most once.
     */
    private static void load() {
        if (ids != null) return;
        Set<String> idSet = new HashSet<>();
        Map<String, String> partMap = new HashMap<>();
        try (var in = GlassProps.class.getResourceAsStream(FILE)) {
            // A missing resource is not an error: both collections stay empty and no warning is
            // logged.
            if (in != null) {
                var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (var element : json.getAsJsonArray("blocks")) idSet.add(element.getAsString());
                for (var entry : json.getAsJsonObject("parts").entrySet()) partMap.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception | LinkageError ex) {
            DekoHits.LOGGER.warn("B7_DEKO: {} could not be read, decor glass stays whole ({})", FILE, ex.toString());
            // Cleared so a partly read file leaves no half data; empty collections keep decor
            // glass whole.
            idSet.clear();
            partMap.clear();
        }
        ids = idSet;
        parts = partMap;
    }

    /** Whether the state has the property and it is set. */
    public static boolean intact(BlockState state) {
        // A state without the property is neither intact nor broken.
        return state.hasProperty(INTACT) && state.getValue(INTACT);
    }

    /** Whether the state has the property and it is cleared. */
    public static boolean broken(BlockState state) {
        return state.hasProperty(INTACT) && !state.getValue(INTACT);
    }
}
