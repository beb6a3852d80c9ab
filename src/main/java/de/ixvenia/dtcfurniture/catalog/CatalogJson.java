package de.ixvenia.dtcfurniture.catalog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/** Strict field readers shared by the catalog parsers; every problem names the field. */
final class CatalogJson {

    private CatalogJson() {
    }

    /** A required non-empty string. */
    static String string(JsonObject json, String field) {
        JsonElement element = json.get(field);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()
                || element.getAsString().isEmpty()) {
            throw new IllegalArgumentException("'" + field + "' must be a non-empty string, got " + element);
        }
        return element.getAsString();
    }

    /** An optional string; absent or null gives {@code fallback}. */
    static @Nullable String string(JsonObject json, String field, @Nullable String fallback) {
        JsonElement element = json.get(field);
        return element == null || element.isJsonNull() ? fallback : string(json, field);
    }

    /** A required finite number. */
    static double number(JsonObject json, String field) {
        JsonElement element = json.get(field);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()
                || !Double.isFinite(element.getAsDouble())) {
            throw new IllegalArgumentException("'" + field + "' must be a number, got " + element);
        }
        return element.getAsDouble();
    }

    /** An optional number; absent gives {@code fallback}. */
    static double number(JsonObject json, String field, double fallback) {
        return json.has(field) ? number(json, field) : fallback;
    }

    /** An optional whole number; absent gives {@code fallback}. */
    static int integer(JsonObject json, String field, int fallback) {
        if (!json.has(field)) return fallback;
        double value = number(json, field);
        if (value != Math.rint(value)) {
            throw new IllegalArgumentException("'" + field + "' must be a whole number, got " + value);
        }
        return (int) value;
    }

    /** An optional boolean; absent gives {@code fallback}. */
    static boolean bool(JsonObject json, String field, boolean fallback) {
        JsonElement element = json.get(field);
        if (element == null) return fallback;
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException("'" + field + "' must be true or false, got " + element);
        }
        return element.getAsBoolean();
    }

    /** Exactly {@code count} numbers from an array. */
    static double[] numbers(@Nullable JsonElement element, int count, String field) {
        if (element == null || !element.isJsonArray() || element.getAsJsonArray().size() != count) {
            throw new IllegalArgumentException("'" + field + "' must be an array of " + count + " numbers, got " + element);
        }
        JsonArray array = element.getAsJsonArray();
        double[] out = new double[count];
        for (int i = 0; i < count; i++) {
            JsonElement value = array.get(i);
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                throw new IllegalArgumentException("'" + field + "' holds a non-number: " + value);
            }
            out[i] = value.getAsDouble();
        }
        return out;
    }

    /** One box {min x, y, z, max x, y, z}; a minimum above its maximum is refused. */
    static double[] box(JsonElement element, String field) {
        double[] box = numbers(element, 6, field);
        if (box[0] > box[3] || box[1] > box[4] || box[2] > box[5]) {
            throw new IllegalArgumentException("'" + field + "' box " + element + " has a minimum above its maximum");
        }
        return box;
    }

    /** An optional box; absent or null gives null. */
    static double @Nullable [] box(JsonObject json, String field) {
        JsonElement element = json.get(field);
        return element == null || element.isJsonNull() ? null : box(element, field);
    }

    /** A list of boxes; absent gives null. */
    static @Nullable List<double[]> boxes(JsonObject json, String field) {
        JsonElement element = json.get(field);
        return element == null || element.isJsonNull() ? null : boxes(element, field);
    }

    /** A list of boxes from an array. */
    static List<double[]> boxes(JsonElement element, String field) {
        if (!element.isJsonArray()) {
            throw new IllegalArgumentException("'" + field + "' must be an array of boxes, got " + element);
        }
        List<double[]> out = new ArrayList<>();
        for (JsonElement box : element.getAsJsonArray()) out.add(box(box, field));
        return List.copyOf(out);
    }
}
