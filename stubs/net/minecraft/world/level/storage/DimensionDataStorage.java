package net.minecraft.world.level.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's saved data of a level. It keeps each kind once; with a directory set,
 * data is read from {@code <dir>/<namespace>/<path>.json} when first asked for and dirty data
 * is written there by {@link #saveAll()} (the codec's plain data as JSON).
 */
public class DimensionDataStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private @Nullable Path directory;

    public DimensionDataStorage(@Nullable Path directory) {
        this.directory = directory;
    }

    /** Where the data is saved; null keeps it in memory only. */
    public void setDirectory(@Nullable Path directory) {
        this.directory = directory;
    }

    /** The data of this kind, made fresh (and marked dirty) when there is none yet. */
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T present = get(type);
        if (present != null) return present;
        T created = type.constructor().get();
        created.setDirty();
        set(type, created);
        return created;
    }

    /** The data of this kind, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type.id());
        if (cached != null) return (T) cached;
        T loaded = read(type);
        if (loaded != null) set(type, loaded);
        return loaded;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
    }

    /** Writes every dirty piece of data (when a directory is set) and marks it clean. */
    public void saveAll() {
        if (directory == null) return;
        for (Map.Entry<Identifier, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) save(types.get(entry.getKey()), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) {
        Path file = file(type.id());
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(toJson(type.codec().encode((T) data)), out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data.setDirty(false);
    }

    private <T extends SavedData> @Nullable T read(SavedDataType<T> type) {
        if (directory == null) return null;
        Path file = file(type.id());
        if (!Files.isRegularFile(file)) return null;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return type.codec().decode(fromJson(JsonParser.parseReader(in)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(Identifier id) {
        return directory.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }

    private static JsonElement toJson(Object data) {
        if (data instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            map.forEach((k, v) -> object.add(String.valueOf(k), toJson(v)));
            return object;
        }
        if (data instanceof List<?> list) {
            JsonArray array = new JsonArray();
            for (Object item : list) array.add(toJson(item));
            return array;
        }
        if (data instanceof Number n) return new JsonPrimitive(n);
        if (data instanceof Boolean b) return new JsonPrimitive(b);
        return new JsonPrimitive(String.valueOf(data));
    }

    /** Whole numbers come back as Integer or Long, others as Double. */
    private static Object fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) map.put(e.getKey(), fromJson(e.getValue()));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(fromJson(e));
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String text = p.getAsString();
        if (text.matches("-?\\d+")) {
            long value = Long.parseLong(text);
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return p.getAsDouble();
    }
}
