package de.ixvenia.dtcfurniture.api.furniture;

import de.ixvenia.dtcfurniture.catalog.PartSpec;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Furniture with movable parts, each with its own openness.
 */
public interface MovableFurniture {
    /** Openness at or above which the part counts as reachable. */
    int REACHABLE = 85;

    /** The movable parts. */
    List<PartSpec> partSpecs();

    /** Number of movable parts. */
    int partCount();

    /** Current openness of a part. */
    int openness(int part);

    /**
     * Moves a part on behalf of a player.
     */
    void applyMotion(ServerPlayer player, int part, int delta, float speed, boolean instant);

    /** Is a part open enough to count as reachable? */
    default boolean isReachable(int part) {
        // The bound is inclusive: a part at exactly 85 counts as reachable, one at 84 does not.
        return openness(part) >= REACHABLE;
    }
}
