package de.ixvenia.dtcfurniture.api.power;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A power node that emits power. Extends {@link PowerNode} with the per-tick
 * network search.
 */
public interface PowerSource extends PowerNode {
    /**
     * A cube 0.375 blocks wide centred in the block, larger than the module box.
     */
    AABB DEFAULT_NODE_BOX = new AABB(5 / 16.0, 5 / 16.0, 5 / 16.0, 11 / 16.0, 11 / 16.0, 11 / 16.0);

    /** Is this generator currently over its load cap (latched). */
    boolean isNodeOverloaded();

    void setNodeOverloaded(boolean overloaded);

    /**
     * Hook fired the tick the overload latches: clears the generator's
     * {@code POWERED} by default.
     */
    default void onNodeOverloaded() {
        setNodePowered(false);
    }

    /**
     * Number-of-modules cap for this generator; defaults to
     * {@link PowerConfig#maxNodesInNetwork()}.
     */
    default int getMaxPowerableNodes() {
        return PowerConfig.maxNodesInNetwork();
    }

    @Override
    default boolean isSourceNode() {
        return true;
    }

    @Override
    default AABB getNodeInteractBox() {
        return DEFAULT_NODE_BOX;
    }

    @Override
    default int getNodeMaximumConnections() {
        return PowerConfig.maxLinksPerGenerator();
    }

    @Override
    default void setNodeReceivingPower(boolean receivingPower) {
    }

    @Override
    default boolean isNodeReceivingPower() {
        return false;
    }

    /**
     * Server-side, while powered, not overloaded and linked: search the network and
     * power every module reached, or latch the overload if too many are reached.
     */
    @Override
    default void earlyNodeTick(Level world) {
        // An overload latches: once set, this returns early on every tick until
        // setNodeOverloaded(false) is called.
        if (world.isClientSide() || !isNodePowered() || isNodeOverloaded() || getNodeConnections().isEmpty()) return;
        SearchResult result = searchNodeNetwork();
        if (result.overloaded()) {
            // On overload this source marks no module this tick.
            setNodeOverloaded(true);
            onNodeOverloaded();
            return;
        }
        BlockPos sourceNode = getNodePosition();
        for (PowerModule module : result.modules()) {
            // PowerModule.moduleTick clears this again, so a module sees power only if that runs
            // after this within the same tick.
            module.setNodeReceivingPower(true);
            module.getPowerSources().add(sourceNode);
        }
    }

    /**
     * BFS through connected nodes from {@link #getNodePosition()} within
     * {@link #createPowerableZone zone} bounds.
     *
     * <p>Only links that both ends still hold are followed, and other sources are
     * skipped. Every {@link PowerModule} reached is collected; the search expands
     * through any reached node whose {@link PowerNode#canPowerTraverseNode()} returns
     * {@code true}. The result is flagged overloaded as soon as more than
     * {@link #getMaxPowerableNodes()} modules are found.
     */
    default SearchResult searchNodeNetwork() {
        Level level = getNodeLevel();
        AABB zone = createPowerableZone(level, getNodePosition());
        int maxNodes = getMaxPowerableNodes();
        List<PowerModule> modules = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<PowerNode> queue = new ArrayDeque<>();
        // The source marks itself visited, so a link back to it is never followed.
        visited.add(getNodePosition());
        queue.add(this);
        while (!queue.isEmpty()) {
            PowerNode origin = queue.poll();
            for (PowerLink link : origin.getNodeConnections()) {
                BlockPos neighbour = link.getOtherPos(origin.getNodePosition());
                // Marked visited only once the link is confirmed valid, so a stale link does not
                // hide a node that another link reaches.
                if (visited.contains(neighbour)) continue;
                if (!zone.contains(neighbour.getX() + 0.5, neighbour.getY() + 0.5, neighbour.getZ() + 0.5)) continue;
                PowerNode next = PowerNode.at(level, neighbour);
                // Other sources are skipped, so power never passes through another generator. The
                // link must also still be held by the far end.
                if (next == null || next.isSourceNode() || !next.getNodeConnections().contains(link) || !visited.add(neighbour)) continue;
                if (next instanceof PowerModule m) {
                    modules.add(m);
                    // Strictly greater: with a cap of 64 the 65th module trips the overload, and
                    // the returned list then holds 65.
                    if (modules.size() > maxNodes) return new SearchResult(true, modules);
                }
                // only nodes that allow traversal pass power on
                if (next.canPowerTraverseNode()) {
                    // Non-traversable nodes are still collected above; they only stop the search
                    // from expanding past them.
                    queue.add(next);
                }
            }
        }
        return new SearchResult(false, modules);
    }

    record SearchResult(boolean overloaded, List<PowerModule> modules) {
    }

    // ---- zone bounds ----

    static AABB createPowerableZone(Level level, BlockPos center) {
        int r = PowerConfig.powerableAreaRadius();
        // The vertical bounds are clamped to the level's build range; the horizontal ones are not.
        double minY = Math.max(level.getMinY(), center.getY() - r);
        double maxY = Math.min(level.getMaxY() + 1, center.getY() + r + 1);
        // The +1 on the max side covers the centre block: radius 80 at x=0 gives x from -80 to 81,
        // which is 161 blocks.
        return new AABB(
                center.getX() - r, minY, center.getZ() - r,
                center.getX() + r + 1, maxY, center.getZ() + r + 1);
    }
}
