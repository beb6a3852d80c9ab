package de.calsator.deko.hit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Reflective bridge to the optional immersive loot mod: content reveal and
 * loot roll. Without the mod both calls do nothing.
 */
final class LootBridge {

    /**
     * Lookup happens once. A failed lookup leaves both methods null for good.
     */
    private static boolean initialized;
    private static Method reveal;
    private static Method roll;

    private LootBridge() {
    }

    private static synchronized void init() {
        if (initialized) return;
        // Set before the lookup so a failure is not retried on every hit.
        initialized = true;
        try {
            Class<?> cls = Class.forName("com.dtc.immersiveloot.FurnitureReveal");
            reveal = cls.getMethod("reveal", ServerPlayer.class, BlockPos.class, int.class);
            roll = cls.getMethod("roll", ServerPlayer.class, ServerLevel.class, BlockPos.class, String.class);
        } catch (ReflectiveOperationException | LinkageError absent) {
            // Mod missing or incompatible: the hit still works, only without loot.
            reveal = null;
            roll = null;
        }
    }

    /** Lets the loot mod create the contents at the hit; disabled after the first failure. */
    static void reveal(@Nullable ServerPlayer player, BlockPos pos, int delayTicks) {
        init();
        // Without a player, nothing is revealed.
        if (player == null || reveal == null) return;
        try {
            reveal.invoke(null, player, pos, delayTicks);
        } catch (InvocationTargetException | IllegalAccessException | RuntimeException ex) {
            DekoHits.LOGGER.warn("B7_DEKO: contents could not be created at the hit ({}); they appear on the first opening", ex.toString());
            // Disabled after the first failure, so later hits skip the call.
            reveal = null;
        }
    }

    static List<ItemStack> roll(ServerPlayer player, ServerLevel level, BlockPos pos, String lootTable) {
        init();
        if (roll == null) return List.of();
        try {
            var result = roll.invoke(null, player, level, pos, lootTable);
            // A result that is not a list gives no loot. Its elements are not checked.
            return result instanceof List<?> list ? (List<ItemStack>) list : List.of();
        } catch (InvocationTargetException | IllegalAccessException | RuntimeException ex) {
            DekoHits.LOGGER.warn("B7_DEKO: loot roll failed ({})", ex.toString());
            // One failed roll disables rolling for the rest of the session.
            roll = null;
            return List.of();
        }
    }
}
