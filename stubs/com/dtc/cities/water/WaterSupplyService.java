package com.dtc.cities.water;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Stand-in for b7_cities' water service: the city's waterworks, each serving the taps within its
 * reach with clean, dirty or no water under its own region, and counting the uses the taps report.
 */
public final class WaterSupplyService {
    /** How far a waterworks' pipes reach along each horizontal axis, in blocks. */
    private static final int REACH = 16;
    /** The waterworks by region, in the order they were built. */
    private static final Map<String, Waterworks> WORKS = new LinkedHashMap<>();

    private WaterSupplyService() {}

    /** A waterworks: where it stands, the water it gives and how often taps used it. */
    private static final class Waterworks {
        private final BlockPos pos;
        private final String water;
        private int uses;

        private Waterworks(BlockPos pos, String water) {
            this.pos = pos;
            this.water = water;
        }
    }

    /** Builds a waterworks at the position giving that water (clean, dirty or none); returns its region. */
    public static String build(BlockPos pos, String water) {
        String region = "works_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ();
        WORKS.put(region, new Waterworks(pos.immutable(), water.toLowerCase(Locale.ROOT)));
        return region;
    }

    /**
     * What the tap at the position is connected to: the nearest waterworks within reach, as
     * {@code water|region}; empty when none reaches it.
     */
    public static String answer(ServerLevel level, BlockPos pos) {
        String nearest = "";
        long best = Long.MAX_VALUE;
        for (Map.Entry<String, Waterworks> entry : WORKS.entrySet()) {
            BlockPos at = entry.getValue().pos;
            int dx = Math.abs(at.getX() - pos.getX()), dz = Math.abs(at.getZ() - pos.getZ());
            long distance = (long) dx * dx + (long) dz * dz;
            if (dx <= REACH && dz <= REACH && distance < best) {
                best = distance;
                nearest = entry.getValue().water + "|" + entry.getKey();
            }
        }
        return nearest;
    }

    /**
     * Carries out what a mod hands the city: {@code use|<region>} counts one use of that
     * waterworks. Answers the region's uses so far, or empty for an unknown action or region.
     */
    public static String act(ServerLevel level, String action) {
        String[] parts = action.split("\\|", 2);
        Waterworks works = parts.length == 2 && parts[0].equals("use") ? WORKS.get(parts[1]) : null;
        if (works == null) return "";
        works.uses++;
        return String.valueOf(works.uses);
    }

    /** The waterworks, one a line: region, place, water and uses. */
    public static List<String> list() {
        List<String> lines = new ArrayList<>();
        WORKS.forEach((region, works) -> lines.add(region + " at " + works.pos.toShortString() + ": " + works.water + ", uses " + works.uses));
        return lines;
    }
}
