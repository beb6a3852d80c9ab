/*
 * Tags are read from classpath resources the first time they are looked up and then cached for the
 * life of the process, unlike Minecraft's TagLoader, which loads every tag from the active data
 * packs on each reload.
 */
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's tag loading: the ids a tag holds, read once from
 * {@code data/<ns>/tags/<registry>/<path>.json} ({@code values} with ids and {@code #tag}
 * references). A tag without a file is empty.
 */
public final class TagLoader {
    private static final Map<TagKey<?>, Set<Identifier>> LOADED = new HashMap<>();

    private TagLoader() {}

    public static synchronized boolean contains(TagKey<?> tag, Identifier id) {
        return ids(tag).contains(id);
    }

    private static Set<Identifier> ids(TagKey<?> tag) {
        Set<Identifier> ids = LOADED.get(tag);
        if (ids != null) return ids;
        ids = new HashSet<>();
        LOADED.put(tag, ids);
        String path = "/data/" + tag.location().getNamespace() + "/tags/" + tag.registry().identifier().getPath() + "/" + tag.location().getPath() + ".json";
        try (InputStream in = TagLoader.class.getResourceAsStream(path)) {
            if (in == null) return ids;
            JsonObject file = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement value : file.getAsJsonArray("values")) {
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (entry.startsWith("#")) ids.addAll(ids(new TagKey<>(tag.registry(), Identifier.parse(entry.substring(1)))));
                else ids.add(Identifier.parse(entry));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }
}
