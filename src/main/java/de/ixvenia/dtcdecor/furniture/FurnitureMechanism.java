/*
 * Links DTC Immersive Loot's furniture menus to our furniture block entities. install() checks
 * that the mod is loaded, looks up its menu and damage-lock methods by reflection, then registers
 * listeners for container open, container close and the end of each server tick. opened() records
 * in VIEWS which block position and compartment a menu shows and tells the block entity. closed()
 * and tick() remove that record again and report the close. tick() also follows a menu that
 * switches compartments. locked() and view() depend on the static methods that install() sets, and
 * answer nothing until it has run.
 */
package de.ixvenia.dtcdecor.furniture;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerContainerEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;

import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.Nullable;

/**
 * Optional integration with DTC Immersive Loot, found reflectively: its furniture menus and damage
 * locks drive the compartments of our furniture.
 */
public final class FurnitureMechanism {
    /** Mod id of DTC Immersive Loot. */
    private static final String IL = "b7_loot";

    /**
     * Cached by the first immersiveLoot() call; null means the mod list has not been asked yet.
     */
    private static Boolean immersiveLoot;

    /**
     * Set only by install(); while menuClass is null, view() returns null, so no view is ever
     * recorded.
     */
    private static Method menuPos;
    private static Method menuPart;
    private static Method lockedBlock;
    private static Method unlocked;
    private static Class<?> menuClass;

    private FurnitureMechanism() {
    }

    public static boolean immersiveLoot() {
        if (immersiveLoot == null) {
            immersiveLoot = ModList.get().isLoaded(IL);
        }
        return immersiveLoot;
    }

    public static void install() {
        if (!immersiveLoot()) {
            return;
        }
        try {
            menuClass = Class.forName("com.dtc.immersiveloot.FurnitureMenu");
            menuPos = menuClass.getMethod("position");
            menuPart = menuClass.getMethod("presentationCompartment");

            var locks = Class.forName("com.dtc.immersiveloot.FurnitureDamageLocks");
            lockedBlock = locks.getMethod("isDamageLockedBlock", String.class);
            unlocked = locks.getMethod("unlocked", ServerLevel.class, BlockPos.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            LogUtils.getLogger().warn(
                "DTC Decor: DTC Immersive Loot found but its menu contract is unavailable ({}); parts open by hand only",
                e.toString());
            // Clearing menuClass turns off view tracking, but the listeners below are still
            // registered and simply find nothing.
            menuClass = null;
        }

        Bruecke.addListener(NeoForge.EVENT_BUS, FurnitureMechanism::opened, PlayerContainerEvent.Open.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, FurnitureMechanism::closed, PlayerContainerEvent.Close.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, FurnitureMechanism::tick, ServerTickEvent.Post.class);
    }

    /** Whether Immersive Loot's damage lock still holds this unplaced block. */
    static boolean locked(ServerLevel level, BlockPos pos, FurnitureBlockEntity be) {
        // A placed block is never locked, and no lock applies when the lock hook was never
        // resolved.
        if (lockedBlock == null || be.placed()) {
            return false;
        }
        try {
            var id = BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()).toString();
            // Locked only when the mod names this block id as damage-locked and does not report
            // this position as unlocked; a reflective failure counts as unlocked.
            return Boolean.TRUE.equals(lockedBlock.invoke(null, id))
                && !Boolean.TRUE.equals(unlocked.invoke(null, level, pos));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /**
     * part is the compartment index the menu presents, as the mod reports it.
     */
    private record View(ServerLevel level, BlockPos pos, int part) {
    }

    /** Which part each open window is showing, keyed by the menu the player holds. */
    private static final Map<AbstractContainerMenu, View> VIEWS = new IdentityHashMap<>();

    private static @Nullable View view(ServerPlayer player, AbstractContainerMenu menu) {
        if (menuClass == null || !menuClass.isInstance(menu)) {
            return null;
        }
        try {
            BlockPos pos = (BlockPos) menuPos.invoke(menu);
            int part = (int) menuPart.invoke(menu);
            // immutable() keeps the stored position from changing if the menu hands out a mutable
            // position.
            return new View(player.level(), pos.immutable(), part);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static @Nullable FurnitureBlockEntity be(View view) {
        // The loaded check comes first, so a block in an unloaded chunk yields null instead of a
        // block entity lookup.
        return view.level.isLoaded(view.pos) && view.level.getBlockEntity(view.pos) instanceof FurnitureBlockEntity be
            ? be : null;
    }

    private static void opened(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        var view = view(player, event.getContainer());
        if (view == null) {
            return;
        }
        var be = be(view);
        if (be == null) {
            return;
        }
        // A menu is recorded only when a furniture block entity stands at its position, so only
        // these menus get a matching close.
        VIEWS.put(event.getContainer(), view);
        be.viewOpened(player, view.part);
    }

    private static void closed(PlayerContainerEvent.Close event) {
        // Removing the entry means a close is reported once; a view that tick() already dropped is
        // not reported again here.
        var view = VIEWS.remove(event.getContainer());
        if (view == null) {
            return;
        }
        var be = be(view);
        if (be != null) {
            // The player passed on is null when the closing entity is not a server player.
            be.viewClosed(event.getEntity() instanceof ServerPlayer player ? player : null, view.part);
        }
    }

    /** Drops views whose menu no player holds any more and follows a menu switching compartments. */
    private static void tick(ServerTickEvent.Post event) {
        if (VIEWS.isEmpty()) {
            return;
        }
        // An explicit iterator lets stale entries be removed while the loop runs.
        Iterator<Map.Entry<AbstractContainerMenu, View>> iterator = VIEWS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            var view = entry.getValue();
            ServerPlayer owner = null;
            // Owners are matched by menu identity, among players in the view's level only.
            for (var candidate : view.level.players()) {
                if (candidate.containerMenu == entry.getKey()) {
                    owner = candidate;
                    break;
                }
            }
            var be = be(view);
            // No player of that level holds this menu, so the entry is dropped and its block
            // entity, if still loaded, is told the view closed with no player.
            if (owner == null) {
                // No player in the level has this menu open any more.
                iterator.remove();
                if (be != null) {
                    be.viewClosed(null, view.part);
                }
                continue;
            }
            // The compartment is read again from the menu. If it changed, the old part is closed
            // before the new one opens and the stored view is replaced. Without a block entity the
            // entry is left as it is.
            var now = view(owner, entry.getKey());
            if (now != null && now.part != view.part && be != null) {
                be.viewClosed(owner, view.part);
                be.viewOpened(owner, now.part);
                entry.setValue(now);
            }
        }
    }
}
