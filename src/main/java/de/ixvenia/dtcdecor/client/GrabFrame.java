package de.ixvenia.dtcdecor.client;

import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Liest den Winkel eines laufenden Griffs aus {@link GrabController} per Reflexion
 * und reicht ihn an die Anzeige des Moebels weiter.
 *
 * Ein Fehler hier verschiebt keinen Griff, er zeichnet bloss nicht ein.
 */
final class GrabFrame {

    /** Einmal per Reflexion nachgeschlagen, dann wiederverwendet. */
    private static boolean tried;
    private static Field fPos;
    private static Field fPart;
    private static Field fStart;
    private static Field fLimit;
    private static Field fDragging;
    private static Method delta;

    private GrabFrame() {}

    /**
     * Der Winkel, den die Hand gerade meint — oder {@code NaN}, wenn er sich nicht
     * bestimmen laesst.
     */
    static float raw(Object grab) {
        // Returns NaN without a level or grab; on the first call it also runs show(), which writes
        // the part and takes a sample.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || grab == null) return Float.NaN;
        try {
            // If show() returns before its lookup (no player yet), delta stays null and this call
            // gives NaN.
            if (!tried) show(grab); // sucht beim ersten Mal die Felder und delta() heraus
            return delta == null ? Float.NaN
                                 : fStart.getFloat(grab) + (float) delta.invoke(null, grab, mc);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            return Float.NaN;
        }
    }

    /**
     * Setzt das gehaltene Teil auf den Winkel, den die Hand gerade meint, und nimmt
     * ihn als Messpunkt fuer den Schwung beim Loslassen auf.
     */
    static void show(Object grab) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || grab == null) return;
        try {
            if (!tried) {
                // Set before the lookup, so a missing field is never looked up again; delta then
                // stays null for good.
                tried = true;
                Class<?> c = grab.getClass();
                fPos = c.getDeclaredField("pos");      fPos.setAccessible(true);
                fPart = c.getDeclaredField("part");    fPart.setAccessible(true);
                fStart = c.getDeclaredField("startOpen");
                fStart.setAccessible(true);
                fLimit = c.getDeclaredField("limit");
                fLimit.setAccessible(true);
                fDragging = c.getDeclaredField("dragging"); fDragging.setAccessible(true);
                delta = GrabController.class.getDeclaredMethod("delta", c, Minecraft.class);
                delta.setAccessible(true);
            }
            // Null after a failed lookup or after any earlier error below.
            if (delta == null) return;
            if (!fDragging.getBoolean(grab)) return;

            var level = mc.level;
            if (!(level.getBlockEntity((BlockPos) fPos.get(grab))
                        instanceof FurnitureBlockEntity be)) return;
            int part = fPart.getInt(grab);
            // Guards visual[part]; a negative or too large part index is ignored.
            if (part < 0 || part >= be.visual.length) return;

            float open = fStart.getFloat(grab) + (float) delta.invoke(null, grab, mc);
            // Clamped to [0, limit]: with limit 90, open 97.5 gives 90 and open -3 gives 0.
            float clamped = Math.max(0f, Math.min(fLimit.getFloat(grab), open));
            be.heldPart = part;
            be.visual[part] = clamped;
            GrabVr.sample(clamped);       // das Mass, aus dem das Loslassen den Schwung nimmt.
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            delta = null; // ab jetzt ohne Anzeige — der Griff zieht weiter.
        }
    }
}
