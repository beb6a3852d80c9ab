package de.ixvenia.dtcfurniture.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Reads {@link GrabController}'s private drag session by reflection. Everything here fails silently (returns NaN /
 * does nothing) on any mismatch.
 */
final class GrabFrame {
    /**
     * The reflection lookup runs at most once. After any failure, delta is null and every later
     * call does nothing.
     */
    private static boolean tried;
    private static Field targetField, startField, limitField, draggingField;
    private static Method delta, show;

    private GrabFrame() {}

    /** The angle the drag is heading for: the start plus this frame's hand delta, unclamped. */
    static float raw(Object session) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || session == null) return Float.NaN;
        try {
            // This also pushes the clamped angle to the target when a drag is active.
            if (!tried) show(session); // sets up the reflection handles on first use
            if (delta == null) return Float.NaN;
            // Unlike show, this is not clamped to [0, limit]. For example, start 0.8 plus delta
            // 0.5 gives 1.3 here, while show would clamp it to limit 1.0.
            return startField.getFloat(session) + (float) delta.invoke(null, session, mc);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return Float.NaN;
        }
    }

    /** Hands this frame's clamped drag angle to the target while dragging. */
    static void show(Object session) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || session == null) return;
        try {
            if (!tried) {
                // Set before the lookups, so a missing member is not looked up again every frame.
                tried = true;
                Class<?> s = session.getClass();
                targetField = s.getDeclaredField("target");
                targetField.setAccessible(true);
                startField = s.getDeclaredField("startOpen");
                startField.setAccessible(true);
                limitField = s.getDeclaredField("limit");
                limitField.setAccessible(true);
                draggingField = s.getDeclaredField("dragging");
                draggingField.setAccessible(true);
                delta = GrabController.class.getDeclaredMethod("delta", s, Minecraft.class);
                delta.setAccessible(true);
                // The nested Target class is found by name, because it is not reachable by type
                // here.
                show = Class.forName("de.ixvenia.dtcfurniture.client.GrabController$Target")
                        .getDeclaredMethod("show", ClientLevel.class, float.class);
                show.setAccessible(true);
            }
            if (delta == null || show == null || !draggingField.getBoolean(session)) return;
            // Clamped to [0, limit]. For example, start 0.2 plus delta -0.5 gives 0.
            float open = Math.max(0f, Math.min(limitField.getFloat(session),
                    startField.getFloat(session) + (float) delta.invoke(null, session, mc)));
            show.invoke(targetField.get(session), level, open);
            GrabVr.sample(open);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError err) {
            delta = null; // disables further attempts
        }
    }
}
