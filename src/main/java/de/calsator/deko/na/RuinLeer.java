package de.calsator.deko.na;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.slf4j.Logger;

/**
 * Liest aus {@code leer_blocks.json}, welche b7_ruins-Container die
 * Property {@code leer} bekommen und mit wie vielen Stufen (2–16).
 *
 * <p>Fehlt die Datei oder ist sie nicht lesbar, bekommt kein Container
 * die Property und alle behalten ihre Waren.
 */
public final class RuinLeer {

    private static final Logger LOG = LogUtils.getLogger();

    private static final String FILE = "/b7_ruins_leer/leer_blocks.json";

    /** id → n (nur 2 ≤ n ≤ 16). Null = noch nicht geladen. */
    private static Map<String, Integer> values = null;

    /**
     * This cache is kept apart from Buecher.LEER, so the same n gives a different leer object here
     * than there.
     */
    private static final Map<Integer, IntegerProperty> PROPS = new HashMap<>();

    private RuinLeer() {}

    /** n für einen Block; 0 = nicht leerbar. */
    public static synchronized int values(String id) {
        // The file is loaded lazily on the first call. The class lock ensures concurrent callers
        // never see a half-built map.
        if (values == null) {
            Map<String, Integer> m = new HashMap<>();
            try (InputStream in = RuinLeer.class.getResourceAsStream(FILE)) {
                // A missing resource leaves the map empty without a warning.
                if (in != null) {
                    JsonArray arr = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonArray("blocks");
                    for (var e : arr) {
                        JsonObject b = e.getAsJsonObject();
                        int n = b.get("values").getAsInt();
                        // Counts outside 2–16 are dropped silently, so property() never builds a
                        // range with fewer than two values.
                        if (n >= 2 && n <= 16) m.put(b.get("id").getAsString(), n);
                    }
                }
            } catch (Exception | LinkageError e) {
                LOG.warn("B7_DEKO: {} could not be read, b7_ruins containers keep their goods ({})",
                        FILE, e.toString());
                // A failure part-way through discards entries read so far. A broken file therefore
                // gives no container the property, not just some of them.
                m.clear();
            }
            // This is assigned even after a failure, so the file is read at most once and every id
            // then returns 0.
            values = m;
            LOG.info("B7_DEKO b7_ruins containers with goods that vanish when emptied (property leer): {}", m.size());
        }
        return values.getOrDefault(id, 0);
    }

    /** {@code leer} für n Stufen (0 … n-1). */
    public static synchronized IntegerProperty property(int n) {
        return PROPS.computeIfAbsent(n, c -> IntegerProperty.create("leer", 0, c - 1));
    }
}
