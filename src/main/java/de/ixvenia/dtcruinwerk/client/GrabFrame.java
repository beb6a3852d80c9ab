package de.ixvenia.dtcruinwerk.client;

import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Liest per Reflexion die privaten Felder eines Griffs aus {@link GrabController} und
 * zeigt die Ziel-Lage des gehaltenen Teils sofort an.
 */
final class GrabFrame {

	private GrabFrame() {}

	private static boolean tried;
	private static Field fDragging;
	private static Field fPos, fPart, fCurrent, fLimit;
	/**
	 * Assigned last in the lookup, so a non-null target means every field above was resolved.
	 */
	private static Method target;

	/**
	 * Die rohe Ziel-Lage über {@code GrabController.target}, ohne etwas zu setzen.
	 * NaN, wenn keine Welt, kein Griff oder die Reflexion fehlschlägt.
	 */
	static float raw(Object grab) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || grab == null) return Float.NaN;
		try {
			// On first use show() resolves the members; without a player it returns early, and
			// this then yields NaN.
			if (!tried) show(grab); // setzt fDragging..fLimit + target auf
			if (target == null) return Float.NaN;
			return (float) target.invoke(null, grab, mc);
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			return Float.NaN;
		}
	}

	static void show(Object grab) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || grab == null) return;
		try {
			if (!tried) {
				// Set before the lookups, so a failed lookup is never retried and target stays
				// null.
				tried = true;
				Class<?> c = grab.getClass();
				fDragging = c.getDeclaredField("dragging"); fDragging.setAccessible(true);
				fPos = c.getDeclaredField("pos"); fPos.setAccessible(true);
				fPart = c.getDeclaredField("part"); fPart.setAccessible(true);
				fCurrent = c.getDeclaredField("current"); fCurrent.setAccessible(true);
				fLimit = c.getDeclaredField("limit"); fLimit.setAccessible(true);
				target = GrabController.class.getDeclaredMethod("target", c, Minecraft.class);
				target.setAccessible(true);
			}
			if (target == null || !fDragging.getBoolean(grab)) return;

			BlockPos pos = (BlockPos) fPos.get(grab);
			if (!(mc.level.getBlockEntity(pos) instanceof MotionBlockEntity motion)) return;

			int part = fPart.getInt(grab);
			if (part < 0 || part >= motion.visual.length) return;

			float aim = (float) target.invoke(null, grab, mc);
			float limit = fLimit.getFloat(grab);
			// Clamp to [0, limit]: with limit 1, an aim of 1.3 shows as 1 and -0.2 shows as 0.
			float t = Math.max(0f, Math.min(limit, aim));
			motion.heldPart = part;
			motion.visual[part] = t;

			GrabVr.sample(t); // sammeln zum Wurf - hat nix mit dem Zeichnen zu tun
			// Writes the shown value back so the grab continues from it.
			fCurrent.setFloat(grab, t);
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			// Reflexion kaputt: ab jetzt nichts mehr versuchen
			target = null;
		}
	}
}
