/*
 * Limits the mipmap level requested for the vanilla block atlas according to a texture budget key.
 * cap passes through any other atlas and any level of 0 or less, reads the budget via budgetKey,
 * and takes the minimum with the limit from maxFor. It logs only when the budget, request and
 * result change. budgetKey asks TextureBudgetSettings by reflection first, then reads a properties
 * file, and falls back to balanced.
 */
package de.calsator.deko.gfx;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.fml.loading.FMLPaths;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

/**
 * Deckelt die Mipmap-Stufe des Block-Atlas nach dem Textur-Budget:
 * potato hoechstens Stufe 1, low hoechstens Stufe 2, sonst unveraendert.
 * Die Einstellung im Optionsmenue bleibt unberuehrt.
 */
public final class BlockAtlasMipCap {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Identifier BLOCK_ATLAS =
            Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    /**
     * Last logged budget:requested:capped string; volatile, so a change written by one thread is
     * seen by others.
     */
    private static volatile String letzter_zustand = "";

    private BlockAtlasMipCap() {}

    public static int cap(Identifier identifier, int requestedLevel) {
        if (requestedLevel <= 0 || !BLOCK_ATLAS.equals(identifier)) {
            return requestedLevel;
        }
        String budget = budgetKey();
        // Example: low with a request of 4 gives min(4, 2) = 2; balanced gives 4.
        int gekappt = Math.min(requestedLevel, maxFor(budget));
        String zustand = budget + ":" + requestedLevel + ":" + gekappt;
        // Nur bei geaendertem Ergebnis loggen.
        if (!zustand.equals(letzter_zustand)) {
            letzter_zustand = zustand;
            LOGGER.info("Block 7 Deko: Mipmap-Stufe Block-Atlas {} -> {} (Textur-Budget {}, Optionsmenue unveraendert)",
                    requestedLevel, gekappt, budget);
        }
        return gekappt;
    }

    static int maxFor(String budget) {
        return switch (budget) {
            case "potato" -> 1;
            case "low" -> 2;
            // Any other key, including balanced and mis-cased names, means no limit, since the
            // switch matches case-sensitively.
            default -> Integer.MAX_VALUE;
        };
    }

    /** Textur-Budget aus dem Core-Mod, sonst aus dessen Konfigurationsdatei. */
    static String budgetKey() {
        try {
            // Reflection needs no compile-time dependency; a missing class or method falls through
            // to the file.
            Object settings = Class.forName("de.ixvenia.dtccore.client.texture.TextureBudgetSettings")
                    .getMethod("level").invoke(null);
            Object key = settings.getClass().getMethod("key").invoke(settings);
            // A null, non-string or blank key also falls through to the file.
            if (key instanceof String text && !text.isBlank()) {
                return text.trim();
            }
        } catch (Throwable ignored) {
        }
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve("b7_core-graphics.properties");
            if (!Files.isRegularFile(path)) {
                // A missing file quietly means no limit.
                return "balanced";
            }
            Properties props = new Properties();
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                props.load(reader);
            }
            // A missing textureBudget entry also gives balanced; the value is trimmed before
            // maxFor compares it.
            return props.getProperty("textureBudget", "balanced").trim();
        } catch (Throwable ex) {
            // A read or parse error only warns, and the atlas keeps its requested level.
            LOGGER.warn("Block 7 Deko: b7_core-graphics.properties nicht lesbar, kein Mipmap-Deckel: {}", ex.toString());
            return "balanced";
        }
    }
}
