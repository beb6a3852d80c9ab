package de.ixvenia.dtcdecor.furniture;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Reflective access to DTC Immersive Loot's furniture contents API and loot-key service.
 *
 * <p>Every hook is optional and probed once on first use; a missing hook answers with nothing.
 */
final class IlBridge {
    /**
     * Probing happens once; failures are never retried.
     */
    private static boolean init;
    private static @Nullable Method view;
    private static @Nullable Method peek;
    private static @Nullable Method take;
    private static @Nullable Method tryOpen;

    private IlBridge() {
    }

    private static void init() {
        if (init) {
            return;
        }
        // Set before probing, so an absent mod also counts as probed.
        init = true;
        if (!FurnitureMechanism.immersiveLoot()) {
            return;
        }
        try {
            var api = Class.forName("com.dtc.immersiveloot.api.FurnitureContentsApi");
            view = api.getMethod("view", ServerPlayer.class, BlockPos.class, int.class);
            peek = api.getMethod("peek", ServerLevel.class, BlockPos.class, int.class);
            take = api.getMethod("take", ServerPlayer.class, BlockPos.class, int.class, int.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            // All three are cleared, so an API found only in part behaves as absent.
            take = null;
            peek = null;
            view = null;
            LogUtils.getLogger().info(
                "DTC Decor: DTC Immersive Loot without contents API ({}); opened compartments show nothing", e.toString());
        }
        // Probed on its own; it does not depend on the contents API.
        try {
            tryOpen = Class.forName("com.dtc.immersiveloot.LootKeyInteractionService")
                .getMethod("tryOpen", ServerPlayer.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            tryOpen = null;
        }
    }

    /** Whether the installed mod serves its contents API. */
    static boolean contents() {
        init();
        // Only view is checked, since peek and take are set and cleared together with it.
        return view != null;
    }

    /** The compartment's contents as shown to {@code player}, or {@code null} when unavailable. */
    static @Nullable List<ItemStack> view(ServerPlayer player, BlockPos pos, int part) {
        init();
        try {
            // Unchecked cast; the element type is not verified here.
            return view == null ? null : (List<ItemStack>) view.invoke(null, player, pos, part);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The compartment's contents without a player, or {@code null} when unavailable. */
    static @Nullable List<ItemStack> peek(ServerLevel level, BlockPos pos, int part) {
        init();
        try {
            return peek == null ? null : (List<ItemStack>) peek.invoke(null, level, pos, part);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Takes the stack in {@code slot} of the compartment for the player; empty when unavailable. */
    static ItemStack take(ServerPlayer player, BlockPos pos, int part, int slot) {
        init();
        try {
            return take == null ? ItemStack.EMPTY
                : (ItemStack) take.invoke(null, player, pos, part, slot);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return ItemStack.EMPTY;
        }
    }

    /** Hands the mod our loot-key handler, if it offers the registration at all. */
    static void registerLootKeyHandler(Predicate<ServerPlayer> handler) {
        // Not cached: the hook is looked up, and the outcome logged, on every call.
        if (!FurnitureMechanism.immersiveLoot()) {
            return;
        }
        try {
            Class.forName("com.dtc.immersiveloot.api.FurnitureContentsApi")
                .getMethod("registerLootKeyHandler", Predicate.class)
                .invoke(null, handler);
            LogUtils.getLogger().info("DTC Decor: E loot key takes visible items through DTC Immersive Loot");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LogUtils.getLogger().info(
                "DTC Decor: DTC Immersive Loot has no loot-key handler hook ({}); E takes items only on the furniture itself", e.toString());
        }
    }

    /** Asks the loot-key service to open for the player; {@code null} when it is missing or fails. */
    static @Nullable Boolean tryOpen(ServerPlayer player) {
        init();
        try {
            // Null keeps a missing or failing service apart from a plain false answer.
            return tryOpen == null ? null : (Boolean) tryOpen.invoke(null, player);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
