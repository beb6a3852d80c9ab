/*
 * Client-side mirror of server previews: each block position, packed with `BlockPos.asLong()`,
 * maps to part numbers, and each part maps to an unmodifiable copy of its stacks.
 * `ContentsPayload.handle` writes through `put`. Readers look up one part, all parts of a packed
 * key, or a snapshot of all positions. An empty list deletes the part, and the position is dropped
 * once it has no parts left, so `put` never leaves an empty inner map or an empty list behind.
 */
package de.ixvenia.dtcruinwerk.contents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Client-Spiegel der Servervorschau: {@code (Position, Partnummer)} -> Stacks. */
public final class ContentsCache {

    /**
     * Outer key is the packed position; inner key is the part number.
     */
    private static final Map<Long, Map<Integer, List<ItemStack>>> CACHE = new HashMap<>();

    private ContentsCache() {
    }

    /** Leere Stacks entfernen den Eintrag (Ruum zu / Kammer leer). */
    static void put(BlockPos pos, int part, List<ItemStack> stacks) {
        long key = pos.asLong();
        if (stacks.isEmpty()) {
            Map<Integer, List<ItemStack>> parts = CACHE.get(key);
            if (parts != null) {
                parts.remove(part);
                if (parts.isEmpty()) {
                    CACHE.remove(key);
                }
            }
            return;
        }
        // `List.copyOf` stores an unmodifiable snapshot, so later changes to the caller's list do
        // not reach the cache.
        CACHE.computeIfAbsent(key, k -> new HashMap<>()).put(part, List.copyOf(stacks));
    }

    public static @Nullable List<ItemStack> get(BlockPos pos, int part) {
        Map<Integer, List<ItemStack>> parts = CACHE.get(pos.asLong());
        return parts == null ? null : parts.get(part);
    }

    /** Alle bekannten Partnummern eines Blocks, oder null. */
    public static @Nullable Map<Integer, List<ItemStack>> at(long key) {
        return CACHE.get(key);
    }

    public static List<Long> positions() {
        // Returns a copy of the key set, so callers may iterate while entries are added or
        // removed.
        return new ArrayList<>(CACHE.keySet());
    }

    public static void clear() {
        CACHE.clear();
    }

    public static boolean isEmpty() {
        return CACHE.isEmpty();
    }
}
