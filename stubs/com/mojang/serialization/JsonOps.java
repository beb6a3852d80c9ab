package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the serialization library's JSON format (gson trees). */
public final class JsonOps implements DynamicOps<JsonElement> {
    /**
     * The library's JsonOps also offers a COMPRESSED instance; this stub has none.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override
    public JsonElement fromPlain(Object plain) {
        if (plain == null) return JsonNull.INSTANCE;
        if (plain instanceof String s) return new JsonPrimitive(s);
        if (plain instanceof Number n) return new JsonPrimitive(n);
        if (plain instanceof Boolean b) return new JsonPrimitive(b);
        if (plain instanceof List<?> items) {
            JsonArray array = new JsonArray();
            for (Object item : items) array.add(fromPlain(item));
            return array;
        }
        if (plain instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            map.forEach((k, v) -> object.add(String.valueOf(k), fromPlain(v)));
            return object;
        }
        throw new IllegalArgumentException("Not plain data: " + plain);
    }

    @Override
    public Object toPlain(JsonElement value) {
        if (value == null || value.isJsonNull()) return null;
        // A JSON boolean stays a Boolean here, so INT or LONG fails on it; the library's JsonOps
        // reads it as 1 or 0.
        if (value instanceof JsonPrimitive p) return p.isNumber() ? p.getAsNumber() : p.isBoolean() ? p.getAsBoolean() : p.getAsString();
        if (value instanceof JsonArray array) {
            List<Object> items = new ArrayList<>();
            for (JsonElement item : array) items.add(toPlain(item));
            return items;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) map.put(e.getKey(), toPlain(e.getValue()));
        return map;
    }
}
