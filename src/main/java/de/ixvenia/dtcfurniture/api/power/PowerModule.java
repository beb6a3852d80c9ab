package de.ixvenia.dtcfurniture.api.power;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A power node that consumes power and drives furniture behaviour.
 * Extends {@link PowerNode}.
 */
public interface PowerModule extends PowerNode {
    /** Source positions currently feeding this module (filled by search, cleared per tick). */
    Set<BlockPos> getPowerSources();

    /**
     * A quarter-block cube centred in the block, 0.375 to 0.625 on each axis.
     */
    AABB DEFAULT_NODE_BOX = new AABB(3 / 8.0, 3 / 8.0, 3 / 8.0, 5 / 8.0, 5 / 8.0, 5 / 8.0);

    @Override
    default boolean isSourceNode() {
        return false;
    }

    @Override
    default AABB getNodeInteractBox() {
        return DEFAULT_NODE_BOX;
    }

    /**
     * Per-tick hook driven by the {@link PowerTicker}: finalise node power state
     * from {@link #isNodeReceivingPower()} and reset the per-tick receive flag.
     * Specialised modules override the sub-steps and call up.
     */
    default void moduleTick(Level world) {
        // Power state is decided on the server only; the client gets it through the block state.
        if (world.isClientSide()) return;
        // Must run before clearPowerSources, which resets the flag read here. In the reverse order
        // every module would end up unpowered.
        updateNodePoweredState();
        clearPowerSources();
    }

    /** Set the node's powered state from the per-tick receive flag. */
    default void updateNodePoweredState() {
        setNodePowered(isNodeReceivingPower());
    }

    /** Reset per-tick receive state so a stale {@code true} cannot survive disconnect. */
    default void clearPowerSources() {
        setNodeReceivingPower(false);
        getPowerSources().clear();
    }
}
