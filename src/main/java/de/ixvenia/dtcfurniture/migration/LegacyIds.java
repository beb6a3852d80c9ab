package de.ixvenia.dtcfurniture.migration;

import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Registry-id succession primitives: namespaces of predecessor mods whose
 * ids carry on under DTC Furniture.
 */
public final class LegacyIds {
    /**
     * Block, item and block-entity ids in these namespaces are treated as predecessor ids,
     * alongside the Macaw namespaces.
     */
    public static final String REFURBISHED = "refurbished_furniture";
    public static final String ENERGIZED = "energizedfurniture";

    private LegacyIds() {}

    public static boolean isLegacyNamespace(String namespace) {
        return REFURBISHED.equals(namespace) || ENERGIZED.equals(namespace) || MacawSuccession.isNamespace(namespace);
    }

    /**
     * Alias chains are followed for at most this many hops, so a cycle
     * cannot loop forever.
     */
    private static final int MAX_CHAIN = 8;

    public static @Nullable Identifier follow(Map<Identifier, Identifier> aliases, Identifier id) {
        if (aliases.isEmpty()) return null;
        Identifier to = id;
        // After MAX_CHAIN hops the id reached so far is returned, even if it is itself aliased
        // further.
        for (int i = 0; i < MAX_CHAIN; i++) {
            Identifier next = aliases.get(to);
            if (next == null) break;
            to = next;
        }
        // Null both when no alias exists and when the chain comes back to the starting id.
        return to.equals(id) ? null : to;
    }

    public interface AliasView {
        Map<Identifier, Identifier> dtcFurniture$aliases();
    }
}
