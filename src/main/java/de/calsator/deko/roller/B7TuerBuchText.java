/*
 * Supplies the text of the doors-and-locks written book: a fixed title and author, one page per
 * key in SEITEN, and the item's custom name. Each page is built from translation keys, so the
 * wording comes from the language files at display time.
 */
package de.calsator.deko.roller;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Titel, Autor, Seiten und Name des Buches aus {@link B7TuerBuch}. Die
 * Seiten bestehen aus Übersetzungsschlüsseln.
 */
public final class B7TuerBuchText {

    public static final String TITEL = "Doors & Locks";
    public static final String AUTOR = "Ahornwerk";

    /**
     * The array order is the page order; each key needs both a ".title" and a ".text" entry under
     * book.b7_furniture.doors.
     */
    static final String[] SEITEN = {
            "deckel", "moebel", "schliessen", "schwer", "rolltor",
            "abschliessen", "verschlossen", "redstone", "redstone_schloss", "wissen",
    };

    private B7TuerBuchText() {}

    /** Eine Seite des Buches: Titel fett in Dunkelrot, Text darunter. */
    private static Component seite(String key) {
        return Component.empty()
                .append(Component.translatable("book.b7_furniture.doors." + key + ".title")
                        .withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_RED))
                .append(Component.literal("\n\n"))
                .append(Component.translatable("book.b7_furniture.doors." + key + ".text"));
    }

    public static List<Component> seiten() {
        List<Component> seiten = new ArrayList<>();
        // Each call builds a new list, one component per SEITEN entry in array order.
        for (String s : SEITEN) seiten.add(seite(s));
        return seiten;
    }

    public static void benennen(ItemStack stack) {
        // Italic is switched off, since custom item names are otherwise shown in italics.
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("item.b7_furniture.doors_book")
                .withStyle(s -> s.withItalic(false)));
    }
}
