/*
 * Reads the lamp spec JSON from the jar with Gson and turns its entries into LampSpec records.
 * load parses the lamps array and pole parses the pole object; each of them opens and parses the
 * file anew. Missing keys or wrongly shaped values end the parse with runtime exceptions from Gson
 * or Java.
 */
package de.calsator.deko.light;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Lädt die Fassung der Lampenfamilie aus dem Jar. */
public final class LampSpecs {
    /**
     * The leading slash makes Class.getResource resolve the path from the classpath root rather
     * than from this package.
     */
    public static final String FILE = "/b7_decor/lamps.json";

    private LampSpecs() {}

    /** Alle Lampen aus dem Array {@code lamps}. Fehlt die Fassung, wird eine Ausnahme geworfen. */
    public static List<LampSpec> load() {
        try (InputStream in = LampSpecs.class.getResourceAsStream(FILE)) {
            if (in == null) throw new IllegalStateException(FILE + " missing in the jar");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            List<LampSpec> out = new ArrayList<>();
            // Every element of lamps must be a JSON object; a missing lamps key ends the load with
            // an exception.
            for (JsonElement e : root.getAsJsonArray("lamps")) {
                out.add(parse(e.getAsJsonObject()));
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(FILE + " unreadable", e);
        }
    }

    /** Der Eintrag {@code pole} der Fassung. */
    public static LampSpec pole() {
        try (InputStream in = LampSpecs.class.getResourceAsStream(FILE)) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // In this code, init calls pole only after it has checked that the resource exists.
            return parse(root.getAsJsonObject("pole"));
        } catch (IOException e) {
            throw new IllegalStateException(FILE + " unreadable", e);
        }
    }

    /**
     * Every key is required; form must match a LampForm constant name exactly, because valueOf is
     * case-sensitive.
     */
    private static LampSpec parse(JsonObject o) {
        return new LampSpec(
                o.get("id").getAsString(),
                LampForm.valueOf(o.get("form").getAsString()),
                o.get("light").getAsInt(),
                o.get("sound").getAsString(),
                o.get("street").getAsBoolean(),
                box(o.getAsJsonArray("shape")),
                box(o.getAsJsonArray("shape_broken")),
                box(o.getAsJsonArray("shape_torn")),
                boxes(o.getAsJsonArray("collision")),
                boxes(o.getAsJsonArray("collision_torn")),
                pt(o.getAsJsonArray("node")));
    }

    private static double[] box(JsonArray a) {
        double[] out = new double[6];
        // Only the first six numbers are read; extra ones are ignored and fewer make get throw.
        for (int i = 0; i < 6; i++) out[i] = a.get(i).getAsDouble();
        return out;
    }

    private static double[] pt(JsonArray a) {
        // Only the first three numbers are read as x, y and z.
        return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble()};
    }

    private static List<double[]> boxes(JsonArray a) {
        List<double[]> out = new ArrayList<>();
        // An empty array yields an empty list, which props treats as having no collision boxes.
        for (JsonElement e : a) out.add(box(e.getAsJsonArray()));
        return out;
    }
}
