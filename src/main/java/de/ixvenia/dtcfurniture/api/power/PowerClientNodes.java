package de.ixvenia.dtcfurniture.api.power;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Client-side index of the loaded power nodes, kept in sync by
 * {@link PowerModuleBlockEntity} load, removal and chunk unload. Entries
 * self-prune once garbage-collected, so a node that is never removed explicitly
 * does not linger.
 */
public final class PowerClientNodes {
    /**
     * Weak keys let collected nodes drop out on their own. The set itself is not synchronized.
     */
    private static final Set<PowerNode> NODES = Collections.newSetFromMap(new WeakHashMap<>());

    private PowerClientNodes() {
    }

    public static void add(PowerNode node) {
        NODES.add(node);
    }

    public static void remove(PowerNode node) {
        NODES.remove(node);
    }

    public static void clear() {
        NODES.clear();
    }

    /**
     * Returns the live set, not a copy; entries may disappear between reads once nodes are
     * collected.
     */
    public static Iterable<PowerNode> nodes() {
        return NODES;
    }

    public static int size() {
        return NODES.size();
    }
}
