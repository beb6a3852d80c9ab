package de.calsator.deko.pool;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tönt Wasser über Poolboden grün. Gesucht wird ab der Position bis zu
 * fünf Blöcke abwärts nach dem ersten festen Block ohne Flüssigkeit; ist
 * er Poolboden, gibt es {@link #GRUEN}, sonst keine Tönung.
 *
 * <p>Poolboden = Namespace {@code b7_*} mit "pool" im Pfad oder bestimmte
 * {@code minecraft}-Blöcke (Quarz, Prismarin, helle Beton- und
 * Terrakotta-Töne).
 */
public final class PoolWasser {

    /** Abschaltbar per {@code -Db7.poolwasser=false}. */
    static final boolean AN = !"false".equals(System.getProperty("b7.poolwasser"));

    /** Tönung des Poolwassers (ARGB). */
    public static final int GRUEN = -11632849; // (int) 0xFF4E7F2F

    private PoolWasser() {}

    /** Farbe fürs Wasser an pos, sonst 0 (= keine Tönung). */
    public static int farbe(BlockGetter level, BlockPos pos) {
        if (!AN || level == null || pos == null) return 0;
        try {
            BlockPos.MutableBlockPos m = pos.mutable();
            // The loop checks six positions: the start position and the five below it.
            for (int i = 0; i <= 5; i++) {
                m.set(pos.getX(), pos.getY() - i, pos.getZ());
                BlockState s = level.getBlockState(m);
                // Air and blocks holding fluid, such as water or waterlogged blocks, are passed
                // over. The first other block decides, so a non-pool block under the water ends
                // the search with no tint.
                if (!s.isAir() && s.getFluidState().isEmpty()) return poolboden(s) ? GRUEN : 0;
            }
            return 0;
        } catch (Throwable t) {
            // Any failure during the lookup yields no tint instead of propagating to the caller.
            return 0;
        }
    }

    static boolean poolboden(BlockState s) {
        String path = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
        String ns = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getNamespace();
        if (ns.startsWith("b7_") && path.contains("pool")) return true;
        if (!ns.equals("minecraft")) return false;
        // Prefixes also match variants, e.g. "quartz_" matches quartz_pillar. dark_prismarine
        // needs its own test because it does not start with "prismarine".
        return path.startsWith("smooth_quartz") || path.startsWith("quartz_")
                || path.equals("light_blue_concrete") || path.equals("white_concrete")
                || path.equals("cyan_concrete") || path.equals("light_blue_terracotta")
                || path.startsWith("prismarine") || path.startsWith("dark_prismarine");
    }
}
