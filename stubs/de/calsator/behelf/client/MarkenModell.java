package de.calsator.behelf.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for the Behelf client's marker model: the marked parts the player hid, by block
 * position and marker (a part's model name).
 */
public final class MarkenModell {
    private static final Map<BlockPos, Set<String>> VERSTECKT = new HashMap<>();

    private MarkenModell() {}

    /** Whether the part with that marker at the position is hidden. */
    public static boolean versteckt(BlockPos pos, String marker) {
        Set<String> markiert = VERSTECKT.get(pos);
        return markiert != null && markiert.contains(marker);
    }

    /** Hides the marked part at the position, or shows it again. */
    public static void verstecke(BlockPos pos, String marker, boolean versteckt) {
        if (versteckt) {
            VERSTECKT.computeIfAbsent(pos.immutable(), at -> new HashSet<>()).add(marker);
        } else if (VERSTECKT.containsKey(pos)) {
            VERSTECKT.get(pos).remove(marker);
        }
    }
}
