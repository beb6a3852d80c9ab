/*
 * Serves a set of client resources bundled in the mod's jar as a resource pack, but only while the
 * game language code does not start with "de". The served entries come from an index file that is
 * read once and cached. getResource and listResources both check the language, match request paths
 * against that index and return suppliers that open the jar entry only when read.
 */
package de.ixvenia.dtcruinwerk.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * The English overlay: on a game whose language is not German, the entries listed in the
 * index under {@link #ROOT} are served as client resources; on a German game the pack
 * provides nothing. The entries are read from the mod's own jar.
 */
final class LanguageOverlayPack implements PackResources {

    /**
     * Jar path prefix shared by the index file and every entry; index lines are paths relative to
     * it.
     */
    private static final String ROOT = "/ruinwerk_lang/en_us/";

    /**
     * Filled on the first call to index(); an absent or unreadable index is cached as an empty
     * list and is not read again.
     */
    private static volatile List<String> index;

    private final PackLocationInfo location;

    LanguageOverlayPack(PackLocationInfo location) {
        this.location = location;
    }

    /** Keeps the overlay out of sight on German games. */
    private static boolean active() {
        var minecraft = Minecraft.getInstance();
        // Without a client or its options the code falls back to German, so the overlay stays off;
        // a null language code turns it on.
        var code = minecraft == null || minecraft.options == null
                ? "de_de"
                : minecraft.options.languageCode;
        if (code == null) {
            return true;
        }
        return !code.toLowerCase(Locale.ROOT).startsWith("de");
    }

    private static List<String> index() {
        var found = LanguageOverlayPack.index;
        if (found != null) {
            return found;
        }
        var entries = new ArrayList<String>();
        try (var in = LanguageOverlayPack.class.getResourceAsStream(ROOT + "index.txt")) {
            if (in != null) {
                var reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Entries are trimmed and blank lines dropped, so each line must equal a
                    // request key exactly.
                    line = line.trim();
                    if (!line.isEmpty()) {
                        entries.add(line);
                    }
                }
            }
        } catch (IOException ex) {
            // without an index the names are missing, but the mod keeps running
        }
        LanguageOverlayPack.index = List.copyOf(entries);
        return LanguageOverlayPack.index;
    }

    private static IoSupplier<InputStream> open(String key) {
        return () -> {
            var in = LanguageOverlayPack.class.getResourceAsStream(ROOT + key);
            // Checked when the supplier is called, not when it is created, so an entry listed in
            // the index but absent from the jar fails only on read.
            if (in == null) {
                throw new IOException("Missing overlay entry " + key);
            }
            return in;
        };
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) {
        return null;
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier location) {
        if (type != PackType.CLIENT_RESOURCES || !active()) {
            return null;
        }
        // Builds keys in the index's form: b7_ruins:lang/x.json becomes
        // assets/b7_ruins/lang/x.json.
        var key = "assets/" + location.getNamespace() + "/" + location.getPath();
        return index().contains(key) ? open(key) : null;
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        if (type != PackType.CLIENT_RESOURCES || !active()) {
            return;
        }
        // A slash is appended so that path "lang" cannot also match "language/..."; keys from
        // other namespaces never match this prefix.
        var prefix = "assets/" + namespace + "/" + path + (path.endsWith("/") ? "" : "/");
        for (var key : index()) {
            if (key.startsWith(prefix)) {
                // Stripping "assets/<namespace>/" turns the key back into an identifier path:
                // assets/b7_ruins/lang/x.json gives b7_ruins:lang/x.json.
                output.accept(Identifier.fromNamespaceAndPath(
                        namespace, key.substring(("assets/" + namespace + "/").length())), open(key));
            }
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        return type == PackType.CLIENT_RESOURCES ? Set.of("b7_ruins", "b7_loot") : Set.of();
    }

    @Override
    public <T> T getMetadataSection(MetadataSectionType<T> section) {
        return null;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    @Override
    public void close() {}
}
