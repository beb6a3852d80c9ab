package de.ixvenia.dtcruinwerk.contents;

import com.mojang.logging.LogUtils;

import de.ixvenia.dtcruinwerk.loot.NativeLoot;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Weiche zur Behaelter-API der DTC Immersive Loot, per Reflektion angebunden. Ist natives Loot aktiv,
 * bleibt die Weiche aus und alle Aufrufe liefern null bzw. einen leeren Stack.
 */
public final class IlBridge {
    private IlBridge() {}

    /**
     * Set before any lookup so resolution runs once per run; a failed lookup stays null and is not
     * retried.
     */
    private static boolean init;
    private static @Nullable Method view;
    private static @Nullable Method peek;
    private static @Nullable Method take;
    private static @Nullable Method tryOpen;

    private static void init() {
        if (init) return;
        // The flag is set before the native-loot check, so when native loot is active at the first
        // call, every method stays null for the rest of the run.
        init = true;
        // Bei nativem Loot wird IL nicht angesprochen.
        if (NativeLoot.active()) return;
        try {
            Class<?> api = Class.forName("com.dtc.immersiveloot.api.FurnitureContentsApi");
            view = api.getMethod("view", ServerPlayer.class, BlockPos.class, int.class);
            peek = api.getMethod("peek", ServerLevel.class, BlockPos.class, int.class);
            // All three resolve in one block: if any is missing, view, peek and take are reset to
            // null together.
            take = api.getMethod("take", ServerPlayer.class, BlockPos.class, int.class, int.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            // API fehlt/kaputt: kein Inhalt in Faechern.
            view = peek = take = null;
            LogUtils.getLogger().info(
                    "DTC Ruinwerk: DTC Immersive Loot without contents API ({}); opened compartments show nothing",
                    e.toString());
        }
        // E-Taste: optionaler Einstieg von IL.
        try {
            // Resolved on its own, so a missing key service leaves the contents API usable, and
            // the other way round.
            Class<?> svc = Class.forName("com.dtc.immersiveloot.LootKeyInteractionService");
            tryOpen = svc.getMethod("tryOpen", ServerPlayer.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            tryOpen = null;
        }
    }

    /** Kennt DTC Immersive Loot die Behaelter-API? */
    static boolean contents() {
        init();
        // Checking view alone is enough, because peek and take are set or cleared together with
        // it.
        return view != null;
    }

    static @Nullable List<ItemStack> view(ServerPlayer player, BlockPos pos, int part) {
        init();
        // A failure inside IL returns null, the same as having no API, so callers cannot tell the
        // two apart.
        try { return view == null ? null : (List<ItemStack>) view.invoke(null, player, pos, part); }
        catch (ReflectiveOperationException | RuntimeException e) { return null; }
    }

    static @Nullable List<ItemStack> peek(ServerLevel level, BlockPos pos, int part) {
        init();
        try { return peek == null ? null : (List<ItemStack>) peek.invoke(null, level, pos, part); }
        catch (ReflectiveOperationException | RuntimeException e) { return null; }
    }

    static ItemStack take(ServerPlayer player, BlockPos pos, int part, int slot) {
        init();
        // EMPTY means nothing was taken, whether the API is absent or the call failed.
        try { return take == null ? ItemStack.EMPTY
                : (ItemStack) take.invoke(null, player, pos, part, slot); }
        catch (ReflectiveOperationException | RuntimeException e) { return ItemStack.EMPTY; }
    }

    /**
     * Meldet den E-Taste-Griff bei IL an. Ohne diesen Hook nimmt E Gegenstaende nur innerhalb des
     * Prop-Blocks.
     */
    static void registerLootKeyHandler(Predicate<ServerPlayer> handler) {
        // This does not go through init(), so it looks the class up again and registers again on
        // every call.
        if (NativeLoot.active()) return;
        try {
            Class<?> api = Class.forName("com.dtc.immersiveloot.api.FurnitureContentsApi");
            api.getMethod("registerLootKeyHandler", Predicate.class).invoke(null, handler);
            LogUtils.getLogger().info("DTC Ruinwerk: E loot key takes visible items through DTC Immersive Loot");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LogUtils.getLogger().info("DTC Ruinwerk: DTC Immersive Loot has no loot-key handler hook ({}); E takes items only inside the prop's block",
                    e.toString());
        }
    }

    /**
     * Reicht die E-Taste an IL weiter. null, wenn IL diesen Pfad nicht kennt oder der Aufruf scheitert.
     */
    public static @Nullable Boolean tryOpen(ServerPlayer player) {
        init();
        // Three outcomes: null when IL has no such path, otherwise the Boolean returned by IL.
        try { return tryOpen == null ? null : (Boolean) tryOpen.invoke(null, player); }
        catch (ReflectiveOperationException | RuntimeException e) { return null; }
    }
}
