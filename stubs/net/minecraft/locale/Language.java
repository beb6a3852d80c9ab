package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Stand-in for Minecraft's language table: English from each namespace's {@code assets/<ns>/lang/en_us.json},
 * and on a client the chosen language and the resource packs' tables on top.
 */
public final class Language {
    private static Language instance = new Language(Map.of("gui.done", "Done", "container.inventory", "Inventory"));

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        return instance;
    }

    /** The table built from the mods' own English files, before any resource pack. */
    private static Map<String, String> base = instance.table;
    private static List<String> namespaces = List.of();

    /** Loads the English tables of the given namespaces and makes them current. */
    public static void load(Iterable<String> namespaces) {
        Map<String, String> table = new HashMap<>(instance.table);
        List<String> loaded = new ArrayList<>(Language.namespaces);
        for (String namespace : namespaces) {
            loaded.add(namespace);
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                if (in == null) continue;
                read(in, table);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        instance = new Language(table);
        base = table;
        Language.namespaces = List.copyOf(loaded);
    }

    /**
     * Reloads the table for the language {@code code} as the client does with its resource packs:
     * English first, then the chosen language on top, each from the mods' own files and then from
     * the packs in order (the last one wins).
     */
    public static void reload(String code, List<PackResources> packs) {
        Map<String, String> table = new HashMap<>(base);
        for (String file : code.equals("en_us") ? List.of("en_us") : List.of("en_us", code)) {
            for (String namespace : namespaces) {
                if (!file.equals("en_us")) {
                    try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/" + file + ".json")) {
                        if (in != null) read(in, table);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                for (PackResources pack : packs) {
                    IoSupplier<InputStream> resource = pack.getResource(PackType.CLIENT_RESOURCES, Identifier.fromNamespaceAndPath(namespace, "lang/" + file + ".json"));
                    if (resource == null) continue;
                    try (InputStream in = resource.get()) {
                        read(in, table);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
        }
        instance = new Language(table);
    }

    private static void read(InputStream in, Map<String, String> table) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
            table.put(e.getKey(), e.getValue().getAsString());
        }
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }
}
