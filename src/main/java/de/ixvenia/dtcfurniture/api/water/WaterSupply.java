package de.ixvenia.dtcfurniture.api.water;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.slf4j.LoggerFactory;

/**
 * Registry of providers that decide what a tap is connected to.
 *
 * <p>A provider returns {@code null} or an empty string to decline, otherwise {@code "clean"},
 * {@code "dirty"}, {@code "none"} or anything else (read as unconnected), optionally followed by
 * {@code "|"} and a region id. When no provider answers, the tap is clean if free tap water is on,
 * otherwise unconnected.
 */
public final class WaterSupply {
    /** IMC method used to register an answer provider. */
    public static final String IMC_METHOD = "water_supply_provider";

    /** What a tap is connected to. */
    public enum Kind {
        /** Flows clean water. */
        CLEAN,
        /** Flows dirty water. */
        DIRTY,
        /** Does not flow. */
        NONE,
        /** Not connected; does not flow. */
        UNCONNECTED
    }

    /** Parsed provider answer: the kind plus an optional region id. */
    public record Answer(Kind kind, String region) {
        /** True when the tap actually moves water (clean or dirty). */
        public boolean flows() {
            return kind == Kind.CLEAN || kind == Kind.DIRTY;
        }
    }

    /**
     * Iteration in query works on a snapshot, so a provider registered during a query does not
     * disturb it.
     */
    private static final List<BiFunction<ServerLevel, BlockPos, String>> PROVIDERS = new CopyOnWriteArrayList<>();
    /**
     * Off until bindFreeTapWater is called.
     */
    private static BooleanSupplier freeTapWater = () -> false;

    private WaterSupply() {
    }

    /** Add an answer provider. Providers are consulted in registration order; the first non-empty answer wins. */
    public static void register(BiFunction<ServerLevel, BlockPos, String> provider) {
        PROVIDERS.add(provider);
    }

    /**
     * Bind the source of the free tap water setting: when it is {@code true} and no provider answers, the
     * tap runs clean. Until bound, free tap water is off.
     */
    public static void bindFreeTapWater(BooleanSupplier supplier) {
        freeTapWater = supplier;
    }

    /** True once any provider has been registered. */
    public static boolean hasProviders() {
        return !PROVIDERS.isEmpty();
    }

    /** Ask the providers what a tap is connected to; falls back to the free tap water setting. */
    public static Answer query(ServerLevel level, BlockPos pos) {
        for (BiFunction<ServerLevel, BlockPos, String> provider : PROVIDERS) {
            try {
                String answer = provider.apply(level, pos);
                // Null or empty means the provider declines; the next one is asked.
                if (answer == null || answer.isEmpty()) {
                    continue;
                }
                // Limit 2 splits at the first bar only, e.g. "Dirty|a|b" gives kind DIRTY and
                // region "a|b"; the kind is matched case-insensitively.
                String[] parts = answer.split("\\|", 2);
                Kind kind = switch (parts[0].toLowerCase(Locale.ROOT)) {
                    case "clean" -> Kind.CLEAN;
                    case "dirty" -> Kind.DIRTY;
                    case "none" -> Kind.NONE;
                    // An unknown word is still an answer: it ends the search as UNCONNECTED.
                    default -> Kind.UNCONNECTED;
                };
                // Without a bar the region is "", never null.
                String region = parts.length > 1 ? parts[1] : "";
                return new Answer(kind, region);
            } catch (RuntimeException e) {
                LoggerFactory.getLogger("DTC Furniture/Water").warn("Water supply provider failed", e);
            }
        }
        // No provider answered: a free tap runs clean, otherwise the tap is UNCONNECTED.
        return new Answer(freeTapWater.getAsBoolean() ? Kind.CLEAN : Kind.UNCONNECTED, "");
    }
}
