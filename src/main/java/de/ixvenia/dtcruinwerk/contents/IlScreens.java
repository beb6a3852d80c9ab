package de.ixvenia.dtcruinwerk.contents;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerContainerEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;
import de.ixvenia.dtcruinwerk.loot.NativeLoot;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.Nullable;

/**
 * Animiert das Fach, das ein offenes IL-Menue zeigt. Der Zaehler haelt je Fach fest, wie viele
 * Fenster es gerade zeigen: geoeffnet, solange irgendjemand es sieht; erst beim letzten schliesst es.
 */
public final class IlScreens {
    private IlScreens() {}

    /** Welches Fach ein Menue zeigt: Level, Position und Fach. */
    private record View(ServerLevel level, BlockPos pos, int part) {}

    /**
     * Stays null when IL is absent or its contract differs; view() then treats every menu as a
     * non-IL menu.
     */
    private static @Nullable Class<?> menuClass;
    private static @Nullable Method menuPos;
    private static @Nullable Method menuPart;

    /** Offene IL-Fenster. Pro Fenster genau ein Eintrag, damit nichts doppelt gezaehlt wird. */
    private static final Map<AbstractContainerMenu, View> VIEWS = new IdentityHashMap<>();

    /** Wie viele Fenster je Fach gerade offen: erst 0 schliesst das Fach wieder. */
    private static final Map<View, Integer> COUNT = new HashMap<>();

    private static boolean fehlerGemeldet;

    /**
     * Liest den Menuevertrag von IL per Reflektion und haengt die Listener an. Bei nativem Loot
     * geschieht nichts.
     */
    public static void install() {
        // With native loot no listener is attached, so VIEWS and COUNT stay empty.
        if (NativeLoot.active()) return;
        try {
            menuClass = Class.forName("com.dtc.immersiveloot.FurnitureMenu");
            menuPos = menuClass.getMethod("position");
            menuPart = menuClass.getMethod("presentationCompartment");
        } catch (LinkageError | ReflectiveOperationException e) {
            // Vertrag fehlt oder ist anders: Fach oeffnet dann nur noch von Hand.
            menuClass = null;
            LogUtils.getLogger().warn(
                    "DTC Ruinwerk: DTC Immersive Loot menu contract unavailable ({}); parts open by hand only",
                    e.toString());
            // Returns before attaching listeners, so no open, close or tick event is ever handled.
            return;
        }
        Bruecke.addListener(NeoForge.EVENT_BUS, IlScreens::opened, PlayerContainerEvent.Open.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, IlScreens::closed, PlayerContainerEvent.Close.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, IlScreens::tick, ServerTickEvent.Post.class);
    }

    /** Welches Fach dieses Menue zeigt — oder null, wenn es kein IL-Menue ist oder nicht lesbar. */
    private static @Nullable View view(ServerPlayer player, AbstractContainerMenu menu) {
        if (menuClass != null && menuClass.isInstance(menu)) {
            try {
                BlockPos pos = (BlockPos) menuPos.invoke(menu);
                int part = (Integer) menuPart.invoke(menu);
                // Copied with immutable() because View is a HashMap key and must not change after
                // it is stored.
                return new View(player.level(), pos.immutable(), part);
            } catch (RuntimeException | ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }

    /** Das Prop, sofern seine Position geladen ist und dort eine MotionBlockEntity steht. */
    private static @Nullable MotionBlockEntity be(View view) {
        // An unloaded position or a missing MotionBlockEntity both give null.
        return view.level.isLoaded(view.pos)
                && view.level.getBlockEntity(view.pos) instanceof MotionBlockEntity b ? b : null;
    }

    private static void enter(ServerPlayer player, AbstractContainerMenu menu, View view) {
        VIEWS.put(menu, view);
        // The count rises even when no block entity is found, so the matching leave still balances
        // it. Only the first window (n == 1) starts the animation.
        int n = COUNT.merge(view, 1, Integer::sum);
        MotionBlockEntity b = be(view);
        if (b != null && n == 1) b.screenOpened(player, view.part);
    }

    private static void leave(View view) {
        Integer n = COUNT.get(view);
        // A missing count or a last window removes the entry and closes the compartment, so leave
        // on an untracked view still calls screenClosed.
        if (n == null || n <= 1) {
            COUNT.remove(view);
            MotionBlockEntity b = be(view);
            if (b != null) b.screenClosed(view.part);
        } else {
            COUNT.put(view, n - 1);
        }
    }

    private static void opened(PlayerContainerEvent.Open e) {
        if (!(e.getEntity() instanceof ServerPlayer player)) return;
        View view = view(player, e.getContainer());
        // Kein IL-Menue, kein eigener Block oder schon gezaehlt: nicht zaehlen.
        if (view == null || be(view) == null || VIEWS.containsKey(e.getContainer())) return;
        enter(player, e.getContainer(), view);
    }

    private static void closed(PlayerContainerEvent.Close e) {
        // Closing a container that is not tracked removes nothing and does nothing.
        View view = VIEWS.remove(e.getContainer());
        if (view != null) leave(view);
    }

    /**
     * Jedes Tick wird jedes Fenster neu gelesen: Das Menue sagt selbst, welches Fach es gerade zeigt.
     * Wechselt das Fach, zieht die Animation hinueber; hat kein Spieler das Fenster mehr offen, wird
     * es trotzdem geschlossen.
     */
    private static void tick(ServerTickEvent.Post e) {
        if (VIEWS.isEmpty()) return;
        List<Object[]> umzuge = null;
        // Iterates over a copy because the loop removes entries from VIEWS.
        for (AbstractContainerMenu menu : new ArrayList<>(VIEWS.keySet())) {
            View view = VIEWS.get(menu);
            if (view == null) continue;
            try {
                ServerPlayer player = null;
                // Only players in the view's own level are searched; a player holding the menu
                // from another level counts as gone.
                for (ServerPlayer p : view.level.players()) {
                    if (p.containerMenu == menu) { player = p; break; }
                }
                // No player has this menu open any more, so it is treated as closed even without a
                // Close event.
                if (player == null) { VIEWS.remove(menu); leave(view); continue; }
                View now = view(player, menu);
                // An unreadable menu keeps its old view. Only the compartment number is compared.
                if (now == null || now.part == view.part) continue;
                // Ein anderes Fach: das alte zuerst ganz schliessen, bevor das neue oeffnet.
                VIEWS.remove(menu);
                leave(view);
                if (umzuge == null) umzuge = new ArrayList<>();
                umzuge.add(new Object[] { player, menu, now });
            } catch (RuntimeException ex) {
                // Fenster aufgeben und den Fehler einmalig melden.
                VIEWS.remove(menu);
                melden(ex);
            }
        }
        // Die Umzuege kommen erst, wenn die Schleife fertig ist: VIEWS waechst nicht beim Iterieren.
        if (umzuge != null) for (Object[] u : umzuge) {
            // The moved window is entered directly, without the block check that opened() makes;
            // with no block entity it is counted but not animated.
            try { enter((ServerPlayer) u[0], (AbstractContainerMenu) u[1], (View) u[2]); }
            catch (RuntimeException ex) { melden(ex); }
        }
    }

    private static void melden(RuntimeException ex) {
        // Never reset, so only the first failure of the run is logged.
        if (fehlerGemeldet) return;
        fehlerGemeldet = true;
        LogUtils.getLogger().warn("B7 Moebel: Fach-Animation beim Looten uebersprungen ({})", ex.toString());
    }
}
