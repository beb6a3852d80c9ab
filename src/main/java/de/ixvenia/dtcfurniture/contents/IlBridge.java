package de.ixvenia.dtcfurniture.contents;

import de.calsator.neofab.fml.ModList;
import de.ixvenia.dtcfurniture.DtcFurniture;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;

import org.jspecify.annotations.Nullable;

/**
 * Reflective bridge to Immersive Loot's furniture contents API. Everything is
 * resolved reflectively, so the mod runs with or without Immersive Loot
 * installed; a missing API is only logged.
 */
public final class IlBridge {

    /**
     * This mod id is checked in the mod list before any reflective lookup.
     */
    public static final String MOD = "b7_loot";

    /**
     * Lookups run once. A failed lookup leaves its method null for the rest of the session.
     */
    private static boolean init;
    private static @Nullable Method prepareNative;
    private static @Nullable Method tryOpen;

    private IlBridge() {}

    public static boolean present() {
        ModList m = ModList.get();
        // A null mod list counts as the mod being absent.
        return m != null && m.isLoaded(MOD);
    }

    private static void init() {
        if (init) {
            return;
        }
        // Set before the lookups, so failures are not retried.
        init = true;
        if (!present()) {
            return;
        }
        try {
            prepareNative = Class.forName("com.dtc.immersiveloot.api.FurnitureContentsApi")
                .getMethod("prepareNative", ServerPlayer.class, BlockPos.class, Container.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            DtcFurniture.LOGGER.info(
                    "DTC Furniture: Immersive Loot without contents API (needs alpha.19+): {}",
                    e.toString());
        }
        try {
            tryOpen = Class.forName("com.dtc.immersiveloot.LootKeyInteractionService")
                .getMethod("tryOpen", ServerPlayer.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            DtcFurniture.LOGGER.info("DTC Furniture: Immersive Loot loot key unavailable: {}", e.toString());
        }
    }

    /**
     * Registers {@link ContentsService#lootKey} as an Immersive Loot loot-key
     * handler, so the loot key takes shown contents. Reflective like the rest,
     * so an older or absent Immersive Loot just skips it.
     */
    public static void registerLootKeyHandler() {
        if (!present()) {
            return;
        }
        try {
            Class<?> api = Class.forName("com.dtc.immersiveloot.api.FurnitureContentsApi");
            // Adapts lootKey to the Predicate the other mod's registration method takes.
            Predicate<ServerPlayer> handler =
                    ContentsService::lootKey;
            api.getMethod("registerLootKeyHandler", Predicate.class)
                .invoke(null, handler);
            DtcFurniture.LOGGER.info(
                    "DTC Furniture: E loot key takes shown items (Immersive Loot handler registered)");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            DtcFurniture.LOGGER.info(
                    "DTC Furniture: Immersive Loot without loot-key handlers (needs alpha.19 API 2): {}",
                    e.toString());
        }
    }

    /**
     * Lets Immersive Loot fill a furniture container.
     * @return true when Immersive Loot claimed it — the caller must not fall back
     *     to its own loot table unpack.
     */
    public static boolean prepareNative(ServerPlayer player, BlockPos pos, Container container) {
        init();
        if (prepareNative == null) {
            return false;
        }
        try {
            // Unboxes the Boolean returned through reflection.
            return (boolean) prepareNative.invoke(null, player, pos, container);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            DtcFurniture.LOGGER.warn("DTC Furniture: Immersive Loot contents API failed", ex);
            // After one failed call the method is dropped, and later calls return false without
            // trying again.
            prepareNative = null;
            return false;
        }
    }

    /** Forwards the loot key to Immersive Loot's own container handling. */
    public static boolean tryOpen(ServerPlayer player) {
        init();
        if (tryOpen == null) {
            return false;
        }
        try {
            return (boolean) tryOpen.invoke(null, player);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            DtcFurniture.LOGGER.warn("DTC Furniture: Immersive Loot loot key failed", ex);
            // Same rule as prepareNative: after one failure, every later call returns false.
            tryOpen = null;
            return false;
        }
    }
}
