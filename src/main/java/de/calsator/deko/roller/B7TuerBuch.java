package de.calsator.deko.roller;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;

/**
 * Das geschriebene Buch zu Türen und Schlössern: jeder Spieler bekommt es
 * einmal beim Login. Mit {@code -Db7.test.tuer=true} wird zusätzlich
 * {@code B7TuerTest} gestartet.
 */
public final class B7TuerBuch {

    /**
     * Changing this tag name would hand the book once more to every player who already had it.
     */
    static final String MERKER = "b7.tuerbuch2";

    private B7TuerBuch() {}

    public static void register(IEventBus bus) {
        Bruecke.addListener(NeoForge.EVENT_BUS, B7TuerBuch::anmelden, PlayerEvent.PlayerLoggedInEvent.class);
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("b7.test.tuer")) {
            try {
                // The test class is loaded by name so it need not be present. Any failure is
                // swallowed.
                Class.forName("de.calsator.deko.roller.B7TuerTest").getMethod("start").invoke(null);
            } catch (Throwable t) { // Test-Klasse fehlt: ignorieren
            }
        }
    }

    private static void anmelden(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            geben(sp);
        }
    }

    /** Einmal je Spieler (Tag {@link #MERKER}); passt das Buch nicht ins
     *  Inventar, fällt es an der Position des Spielers heraus. */
    public static boolean geben(ServerPlayer sp) {
        // The tag is set before the book is created. When addTag returns false, for example
        // because the tag is already present, nothing is given.
        if (!sp.addTag(MERKER)) return false;
        ItemStack buch = buch();
        // If the inventory has no room, the unchanged stack is dropped at the player's block
        // position.
        if (!sp.getInventory().add(buch)) Block.popResource(sp.level(), sp.blockPosition(), buch);
        return true;
    }

    public static ItemStack buch() {
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        List<Filterable<Component>> seiten = new ArrayList<>();
        for (Component s : B7TuerBuchText.seiten()) seiten.add(Filterable.passThrough(s));
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(B7TuerBuchText.TITEL), B7TuerBuchText.AUTOR, 0, seiten, true));
        // The custom name is what shows as the item name in place of the title.
        B7TuerBuchText.benennen(stack);
        return stack;
    }
}
