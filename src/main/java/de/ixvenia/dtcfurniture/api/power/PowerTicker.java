package de.ixvenia.dtcfurniture.api.power;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.slf4j.LoggerFactory;

/**
 * Per-level ticker for the power model. Power node block entities register when loaded and unregister
 * when removed; {@link #tick()} runs {@code earlyNodeTick} on every source, then {@code moduleTick} on
 * every module.
 *
 * <p>Nodes are not pruned for being in an unloaded chunk; only nodes that are gone, removed or belong
 * to another level are dropped.
 */
public final class PowerTicker {
    /**
     * Weak keys, so a level that is no longer referenced does not keep its ticker alive; forget
     * drops one at once.
     */
    private static final Map<Level, PowerTicker> TICKERS = new WeakHashMap<>();

    private final WeakReference<Level> level;
    // LinkedHashMap: a deterministic tick order (registration order).
    private final Map<BlockPos, WeakReference<PowerSource>> sources = new LinkedHashMap<>();
    private final Map<BlockPos, WeakReference<PowerModule>> modules = new LinkedHashMap<>();

    private PowerTicker(Level level) {
        this.level = new WeakReference<>(level);
    }

    /**
     * Synchronized because TICKERS is a shared static WeakHashMap, which is not thread-safe.
     */
    public static synchronized PowerTicker get(Level level) {
        return TICKERS.computeIfAbsent(level, PowerTicker::new);
    }

    /** Drop the ticker of a level. */
    public static synchronized void forget(Level level) {
        TICKERS.remove(level);
    }

    public void add(PowerNode node) {
        // The key is an immutable copy, so a mutable position changed later by the caller cannot
        // corrupt the map.
        BlockPos pos = node.getNodePosition().immutable();
        if (node instanceof PowerSource source) {
            // A second node at the same position replaces the first but keeps the original place
            // in the tick order.
            this.sources.put(pos, new WeakReference<>(source));
        }
        // A node that is both source and module is tracked in both maps and runs in both phases.
        if (node instanceof PowerModule module) {
            this.modules.put(pos, new WeakReference<>(module));
        }
    }

    public void remove(PowerNode node) {
        BlockPos pos = node.getNodePosition();
        // Returning null removes the entry, but only when it still refers to this node; a
        // replacement at the same position is kept.
        this.sources.computeIfPresent(pos, (p, ref) -> ref.get() == node ? null : ref);
        this.modules.computeIfPresent(pos, (p, ref) -> ref.get() == node ? null : ref);
    }

    /** Tracked node count (sources + modules), for diagnostics. */
    public int nodeCount() {
        return this.sources.size() + this.modules.size();
    }

    /**
     * Run the per-tick cycle: every source's {@code earlyNodeTick}, then every module's {@code moduleTick}.
     * Each node is isolated against a {@link RuntimeException} so one broken node cannot stall the rest.
     */
    public void tick() {
        this.run(this.sources, PowerSource::earlyNodeTick);
        this.run(this.modules, PowerModule::moduleTick);
    }

    private <T extends PowerNode> void run(Map<BlockPos, WeakReference<T>> map, BiConsumer<T, Level> phase) {
        Level level = this.level.get();
        if (map.isEmpty() || level == null) {
            return;
        }
        // Prune dead entries and snapshot the live nodes first, so the map is never changed while the
        // nodes are ticked.
        List<T> live = new ArrayList<>(map.size());
        for (Iterator<WeakReference<T>> it = map.values().iterator(); it.hasNext();) {
            T node = it.next().get();
            // Drops collected nodes, removed owners, and nodes now reporting a different level.
            if (node == null || node.getNodeOwner().isRemoved() || node.getNodeLevel() != level) {
                it.remove();
                continue;
            }
            // Links whose peer is loaded but no longer a node are dropped before the node ticks.
            node.updateNodeConnections();
            live.add(node);
        }
        for (T node : live) {
            try {
                phase.accept(node, level);
            } catch (RuntimeException e) {
                LoggerFactory.getLogger("DTC Furniture/Power").error("Power node at {} failed and was skipped",
                        node.getNodePosition(), e);
            }
        }
    }
}
