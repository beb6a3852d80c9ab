/*
 * Asks an optional client class, found by reflection on first use, whether a marked part at a
 * position is hidden. The lookup result is cached for all later calls, including when nothing was
 * found. Any failure during the lookup or the call is answered as visible.
 */
package de.calsator.deko.bake;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/** Fragt, falls vorhanden, das MarkenModell des Behelf-Clients, ob ein markiertes Teil versteckt ist.
 *  Fehlt die Klasse oder ist der Marker null, gilt das Teil als sichtbar. */
public final class Versteckt {
    private static volatile boolean init;
    private static volatile MethodHandle frage;

    private Versteckt() {
    }

    public static boolean teil(BlockPos pos, @Nullable String marker) {
        if (marker == null) return false;
        if (!init) {
            MethodHandle f = null;
            try {
                // The class is loaded without initialization through this class's loader. Any
                // lookup failure leaves the handle null.
                Class<?> c = Class.forName("de.calsator.behelf.client.MarkenModell",
                        false, Versteckt.class.getClassLoader());
                f = MethodHandles.publicLookup().findStatic(c, "versteckt",
                        MethodType.methodType(boolean.class, BlockPos.class, String.class));
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            }
            // frage is written before the volatile init flag, so a thread that sees init as true
            // also sees the handle. Concurrent first calls may each repeat the lookup and store
            // the same outcome.
            frage = f;
            init = true;
        }
        MethodHandle f = frage;
        if (f == null) return false;
        try {
            return (boolean) f.invokeExact(pos, marker);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
