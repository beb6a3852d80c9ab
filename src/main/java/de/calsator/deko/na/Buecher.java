package de.calsator.deko.na;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Gemeinsame Property-Objekte für alle Deko-Bücher: {@code thema} und,
 * nur bei Stapeln, {@code leer}. Je Stufenzahl wird genau ein
 * {@code leer}-Objekt angelegt und wiederverwendet.
 */
public final class Buecher {

    /** Thema des Buches, 0–7. */
    public static final IntegerProperty THEMA = IntegerProperty.create("thema", 0, 7);

    /** Deko-Bücher mit der Anzahl ihrer {@code leer}-Stufen. */
    public static final Map<String, Integer> BOOKS = Map.of(
            "book", 1,
            "bookpile", 3,
            "bookpile_2", 6
    );

    /**
     * This cache is keyed by stage count, so books with the same count share one property object.
     * It is only touched inside the synchronized leer().
     */
    private static final Map<Integer, IntegerProperty> LEER = new HashMap<>();

    private Buecher() {}

    /** {@code leer} für n Stufen (0 … n-1). */
    public static synchronized IntegerProperty leer(int n) {
        // For example, n = 6 gives leer 0…5 for bookpile_2. Callers pass n > 1 only, since the
        // mixin skips counts of 1.
        return LEER.computeIfAbsent(n, c -> IntegerProperty.create("leer", 0, c - 1));
    }
}
