package de.ixvenia.dtcdecor.furniture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Cache of furniture compartment contents: block position -> part index -> items.
 * Not thread-safe.
 */
public final class ContentsCache {
    /**
     * Keys are BlockPos.asLong values, so at(), drop() and positions() take and return the same
     * packed form.
     */
    private static final Map<Long, Map<Integer, List<ItemStack>>> CACHE = new HashMap<>();

    private ContentsCache() {
    }

    /** Stores a copy of one compartment's contents; an empty list removes the entry. */
    static void put(BlockPos pos, int part, List<ItemStack> items) {
        long key = pos.asLong();
        if (items.isEmpty()) {
            Map<Integer, List<ItemStack>> parts = CACHE.get(key);
            if (parts != null) {
                // The position is dropped with its last part, so positions() lists only positions
                // that hold contents.
                parts.remove(part);
                if (parts.isEmpty()) CACHE.remove(key);
            }
            return;
        }
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // show here.
        CACHE.computeIfAbsent(key, p -> new HashMap<>()).put(part, List.copyOf(items));
    }

    /** The cached compartment contents, or null when none are cached. */
    public static @Nullable List<ItemStack> get(BlockPos pos, int part) {
        Map<Integer, List<ItemStack>> parts = CACHE.get(pos.asLong());
        return parts == null ? null : parts.get(part);
    }

    /** Per-part contents at a packed block pos. */
    public static @Nullable Map<Integer, List<ItemStack>> at(long pos) {
        return CACHE.get(pos);
    }

    /** Packed positions currently holding contents. */
    public static Iterable<Long> positions() {
        // This is the live key set, so changing the cache while iterating it throws
        // ConcurrentModificationException.
        return CACHE.keySet();
    }

    public static void clear() {
        CACHE.clear();
    }

    public static boolean isEmpty() {
        return CACHE.isEmpty();
    }

    /** Drops one position's cached contents. */
    public static void drop(long pos) {
        CACHE.remove(pos);
    }
}
