/*
 * Normalizes an unordered pair of block positions into one value, so a link reads the same from
 * either end and can be kept in each node's connection set. Node lookups go through PowerNode.at,
 * which yields null for unloaded positions or blocks that are not nodes.
 */
package de.ixvenia.dtcfurniture.api.power;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Undirected link between two {@link PowerNode nodes}, stored
 * symmetrically. Normalized so {@code posA <= posB} makes the
 * undirected link a stable map key.
 */
public final class PowerLink {
    private final BlockPos posA;
    private final BlockPos posB;

    /**
     * Orders the ends by BlockPos.compareTo and stores immutable copies, so of(a, b) and of(b, a)
     * build equal links.
     */
    private PowerLink(BlockPos a, BlockPos b) {
        if (a.compareTo(b) <= 0) {
            this.posA = a.immutable();
            this.posB = b.immutable();
        } else {
            this.posA = b.immutable();
            this.posB = a.immutable();
        }
    }

    public static PowerLink of(BlockPos a, BlockPos b) {
        return new PowerLink(a, b);
    }

    public BlockPos getPosA() {
        return posA;
    }

    public BlockPos getPosB() {
        return posB;
    }

    /**
     * Any position that is not posA, including one at neither end, yields posA.
     */
    public BlockPos getOtherPos(BlockPos pos) {
        return pos.equals(posA) ? posB : posA;
    }

    public @Nullable PowerNode getNodeA(Level level) {
        return PowerNode.at(level, posA);
    }

    public @Nullable PowerNode getNodeB(Level level) {
        return PowerNode.at(level, posB);
    }

    public @Nullable PowerNode getOtherNode(PowerNode self) {
        return PowerNode.at(self.getNodeLevel(), getOtherPos(self.getNodePosition()));
    }

    public boolean isConnected(Level level) {
        PowerNode a = getNodeA(level);
        PowerNode b = getNodeB(level);
        // Both ends must be loaded nodes that each still hold this link; a link held by only one
        // side counts as not connected.
        return a != null && b != null
                && a.getNodeConnections().contains(this)
                && b.getNodeConnections().contains(this);
    }

    public boolean isPowered(Level level) {
        PowerNode a = getNodeA(level);
        PowerNode b = getNodeB(level);
        // Either end being powered is enough, but only while both ends resolve to loaded nodes.
        return a != null && b != null && (a.isNodePowered() || b.isNodePowered());
    }

    /** Euclidean distance between the linked nodes (block centres). */
    public double length() {
        return Math.sqrt(posA.distSqr(posB));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PowerLink o
                && o.posA.equals(posA) && o.posB.equals(posB);
    }

    @Override
    public int hashCode() {
        // Needs no ordering of its own, because the ends are already normalized in the
        // constructor.
        return posA.hashCode() * 31 + posB.hashCode();
    }

    @Override
    public String toString() {
        return "PowerLink[" + posA.toShortString() + " <-> " + posB.toShortString() + "]";
    }
}
