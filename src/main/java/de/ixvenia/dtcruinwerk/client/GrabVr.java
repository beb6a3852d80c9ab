package de.ixvenia.dtcruinwerk.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/** VR-Griff je Hand: steuert {@link GrabController} per Reflexion mit einer externen Handposition. */
final class GrabVr {

	private GrabVr() {}

	private static Field session;

	private static Method tryVrGrab;

	/** Gesetzt, solange ein Stoß-Griff ({@link #probe(Vec3)}) läuft; dann wird nichts genommen. */
	static boolean probing;

	/** Bremse beim Nachlaufen einer Tür. */
	static final float BREMSE_TUER = 2.2f;
	/** Bremse beim Nachlaufen einer Schublade. */
	static final float BREMSE_SCHUBLADE = 3.5f;
	/** Bremse, die der Controller selbst auf ein Nachlaufen anwendet. */
	static final float BREMSE_MOD = 4.0f;

	/** Die aktuelle Handposition, solange ein VR-Griff läuft. */
	static Vec3 ext;
	static boolean held;
	static boolean starting;
	static boolean taken;
	/** Der Griff des Controllers, an den die Hand gebunden ist. */
	static Object bound;
	/**
	 * Read once at class load from a JVM system property.
	 */
	static final boolean TRACE = Boolean.getBoolean("b7.physik.trace");

	static boolean pushing;
	private static int coastTicks;
	private static int glidesBefore;
	private static float relVel;
	private static boolean relSlide;
	private static Object relSession;
	private static Object coasting;
	private static float coastK;

	/** Ringpuffer der letzten 16 Stellwerte (Zeit in Nanosekunden, Wert). */
	private static final long[] VT = new long[16];
	private static final float[] VV = new float[16];
	private static int vn, vh;

	private static Field glides, gValue, gVelocity;

	static Object session() {
		try {
			if (session == null) { session = GrabController.class.getDeclaredField("session"); session.setAccessible(true); }
			return session.get(null);
		} catch (ReflectiveOperationException e) { return null; }
	}

	/**
	 * True while a VR hand is set and either tryVrGrab is running or the controller's session is
	 * still the bound one; any other state is cleared here.
	 */
	private static boolean active() {
		if (ext == null) return false;
		if (starting) return true;
		Object s = session();
		if (s != null && s == bound) return true;
		clear(); // der gebundene Griff ist weg
		return false;
	}

	static void clear() { ext = null; held = false; starting = false; bound = null; }

	static boolean vr() { return active() || VivecraftBridge.active(); }

	static Vec3 hand(boolean main) {
		return active() ? ext : VivecraftBridge.hand(main);
	}

	static void pulse(boolean main, float seconds) {
		if (active()) return;
		VivecraftBridge.pulse(main, seconds);
	}

	static boolean down(KeyMapping key) {
		return active() ? held : key.isDown();
	}

	static void take(ContentsClient.Aim aim) {
		if (probing) return;
		taken = true;
		ContentsClient.take(aim);
	}

	/** Startet einen Griff: 0 = nichts, 1 = Griff gebunden, 2 = Inhalt genommen. */
	static int start(Vec3 hand) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || mc.gui.screen() != null) return 0;
		Object s = session();
		// Same session still bound but released, i.e. coasting: the hand takes it back and the
		// pending coast is dropped.
		if (s != null && s == bound && !held) {
			// noch nachlaufender Griff: wieder an die Hand nehmen
			ext = hand; held = true; pushing = false; coastTicks = 0; relSession = null;
			return 1;
		}
		ContentsClient.Aim aim = ContentsClient.touch(mc, hand);
		// Taking contents wins over starting a grab.
		if (aim != null) { ContentsClient.take(aim); return 2; }
		if (session() != null) return 0;
		resetSamples();
		int res = begin(mc, hand, false);
		if (res == 1) pushing = false;
		return res;
	}

	/** Stoß-Griff mit leerer Hand: 0 = nichts, 1 = Griff gebunden. */
	static int probe(Vec3 pos) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || mc.gui.screen() != null) return 0;
		if (session() != null) return 0;
		resetSamples();
		int res = begin(mc, pos, true);
		if (res == 1) pushing = true;
		return res == 1 ? 1 : 0;
	}

	/** Ruft {@code GrabController.tryVrGrab} mit der Hand als Zeiger auf: 0 = nichts, 1 = gebunden, 2 = genommen. */
	private static int begin(Minecraft mc, Vec3 hand, boolean probing) {
		if (session() != null) return 0;
		try {
			if (tryVrGrab == null) { tryVrGrab = GrabController.class.getDeclaredMethod("tryVrGrab", Minecraft.class); tryVrGrab.setAccessible(true); }
			// Set before the call so that active(), hand() and down() report the VR hand while
			// tryVrGrab runs; finally resets starting and probing even when it throws.
			ext = hand; held = true; starting = true; taken = false; GrabVr.probing = probing;
			tryVrGrab.invoke(null, mc);
		} catch (RuntimeException | ReflectiveOperationException e) { clear(); return 0; }
		finally { starting = false; GrabVr.probing = false; }
		Object s = session();
		if (s != null) { bound = s; return 1; }
		// taken is set by take() during the call; 2 means contents were taken instead of a grab.
		boolean wantTake = taken;
		clear();
		return wantTake ? 2 : 0;
	}

	static boolean drag(Object s, Vec3 hand) {
		if (s == null || session() != s) return false;
		ext = hand; held = true; return true;
	}

	static void frame(Object s, Vec3 hand) {
		if (s == null || session() != s) return;
		ext = hand;
		GrabFrame.show(s);
	}

	static void release(Object s) { release(s, null); }

	/** Lässt los und merkt sich das Tempo für das Nachlaufen. */
	static void release(Object s, Vec3 hand) {
		if (s == null || bound != s) return;
		held = false;
		// gemessenes Tempo, außer der Handstoß ist stärker in gleicher Richtung oder das Gemessene fast null
		relVel = recentVelocity();
		float felt = impulse(s, hand);
		// Example: measured 1.0 and felt 1.5 gives 1.5; felt -2.0 keeps 1.0; measured 0.03 takes
		// the felt value.
		if (!Float.isNaN(felt)
			&& (Float.isNaN(relVel)
				|| (Math.signum(felt) == Math.signum(relVel) && Math.abs(felt) > Math.abs(relVel))
				|| Math.abs(relVel) < 0.05f)) {
			relVel = felt;
		}
		relSession = s;
		relSlide = slide(s);
		// tick() waits up to three ticks for the controller's own glide before injecting one.
		coastTicks = 3;
		// A new glide is recognised by the list growing past this size.
		glidesBefore = glideCount();
		coasting = null;
		if (TRACE) LoggerFactory.getLogger("B7GRIFF")
				.info("B7GRIFF los dtcruinwerk schieben={} tempo={} schublade={}", pushing, relVel, relSlide);
		pushing = false;
	}

	static void sample(float value) {
		// Index wraps at 16 via & 15; vn counts valid entries up to 16.
		vh = (vh + 1) & 15;
		VT[vh] = System.nanoTime();
		VV[vh] = value;
		if (vn < 16) vn++;
	}

	/** Tempo aus den Stellwerten der letzten rund 70 ms; NaN bei zu wenig Daten. Leert den Puffer. */
	private static float recentVelocity() {
		if (vn < 2) return Float.NaN;
		int newest = vh, oldest = vh;
		// Walks back from the newest sample until the span reaches 70 ms or the samples run out.
		for (int i = 1; i < vn; i++) {
			oldest = (vh - i) & 15;
			if (VT[newest] - VT[oldest] >= 70_000_000L) break; // ≥70ms zurück
		}
		double dt = (VT[newest] - VT[oldest]) / 1e9;
		// The buffer is consumed even when the result is NaN.
		vn = 0;
		if (dt < 0.02) return Float.NaN;
		// Example: 0.2 to 0.5 over 0.075 s gives 4.0 per second.
		return (float) ((VV[newest] - VV[oldest]) / dt);
	}

	private static void resetSamples() { vn = 0; }

	/** Tempo, das die Handbewegung {@code hand} dem Stellwert gibt, durch kurzes Vorausrechnen; sonst NaN. */
	private static float impulse(Object s, Vec3 hand) {
		// Hand speeds under 0.2 (squared 0.04) give NaN.
		if (hand == null || ext == null || hand.lengthSqr() < 0.04) return Float.NaN;
		Vec3 station = ext;
		try {
			float before = GrabFrame.raw(s);
			// dt makes the probe shift 0.02 along hand for speeds of at least 0.2: speed 2 gives
			// dt 0.01.
			double dt = 0.02 / Math.max(0.2, hand.length());
			ext = station.add(hand.scale(dt));
			float after = GrabFrame.raw(s);
			if (Float.isNaN(before) || Float.isNaN(after)) return Float.NaN;
			return (float) ((after - before) / dt);
		} finally {
			// ext must be restored, since active() and hand() read it.
			ext = station;
		}
	}

	/** Ob das gegriffene Teil eine Schublade (Schiebung) ist. */
	private static boolean slide(Object s) {
		try {
			Class<?> cls = s.getClass();
			for (var f : cls.getDeclaredFields()) {
				if (f.getName().equals("slide") && f.getType() == boolean.class) {
					f.setAccessible(true);
					return f.getBoolean(s);
				}
			}
			for (String name : new String[] {"target", "motion"}) {
				try {
					Field ft = cls.getDeclaredField(name);
					ft.setAccessible(true);
					Object t = ft.get(s);
					if (t == null) continue;
					// wenn vorhanden, das spec-Feld der Oberklasse fragen, sonst das Objekt selbst
					Object spec = t;
					try {
						var fs = t.getClass().getSuperclass().getDeclaredField("spec");
						fs.setAccessible(true);
						spec = fs.get(t);
					} catch (NoSuchFieldException ignored) {}
					return (Boolean) spec.getClass().getMethod("slide").invoke(spec);
				} catch (NoSuchMethodException | NoSuchFieldException ignored) {}
			}
		} catch (RuntimeException | ReflectiveOperationException ignored) {}
		// Unknown parts count as doors.
		return false;
	}

	/** Pro Client-Tick: bremst das laufende Nachlaufen oder sucht nach dem Loslassen das neue Gleiten. */
	static void tick() {
		try {
			List<?> list = glideList();
			if (coasting != null) {
				// The controller removed the glide, so coasting is over.
				if (list == null || !list.contains(coasting)) { coasting = null; return; }
				float v = gVelocity.getFloat(coasting);
				// Per-tick factor exp((BREMSE_MOD - coastK) * 0.05): about 1.094 for a door, about
				// 1.025 for a drawer.
				gVelocity.setFloat(coasting, v * (float) Math.exp((BREMSE_MOD - coastK) * 0.05f));
				return;
			}
			if (coastTicks <= 0) return;
			coastTicks--;
			if (list == null || list.size() <= glidesBefore) {
				// der Controller hat kein Gleiten angelegt: nach Ablauf selbst eins anlegen
				if (coastTicks == 0) inject(list);
				return;
			}
			// The newest glide is taken as the one created by this release.
			start(list.get(list.size() - 1));
		} catch (RuntimeException | ReflectiveOperationException e) {
			coastTicks = 0;
			coasting = null;
		}
	}

	/** Übernimmt ein Gleiten: setzt das Tempo (begrenzt auf ±8) und die Bremse. */
	private static void start(Object g) throws ReflectiveOperationException {
		if (gValue == null) {
			gValue = g.getClass().getDeclaredField("value"); gValue.setAccessible(true);
			gVelocity = g.getClass().getDeclaredField("velocity"); gVelocity.setAccessible(true);
		}
		float grafienvel = gVelocity.getFloat(g);
		// das Tempo des Controllers bleibt nur, wenn es gleichgerichtet und stärker ist
		float v = grafienvel;
		if (!Float.isNaN(relVel)) {
			v = grafienvel != 0f && Math.signum(grafienvel) == Math.signum(relVel)
				&& Math.abs(grafienvel) > Math.abs(relVel)
					? grafienvel : relVel;
		}
		// Example: controller 3.0 and release 2.0 keeps 3.0; controller -1.0 takes 2.0; anything
		// past ±8 is cut to ±8.
		float clamped = Math.max(-8f, Math.min(8f, v));
		gVelocity.setFloat(g, clamped);
		coastK = relSlide ? BREMSE_SCHUBLADE : BREMSE_TUER;
		coasting = g;
		// Stops the search in tick().
		coastTicks = 0;
		if (TRACE) LoggerFactory.getLogger("B7GRIFF")
				.info("B7GRIFF schwung dtcruinwerk wert={} tempo_mod={} -> {} bremse={}",
					gValue.getFloat(g), grafienvel, clamped, coastK);
	}

	/** Legt aus dem losgelassenen Griff selbst ein {@code GrabController.Glide} an, wenn das Tempo reicht. */
	@SuppressWarnings("unchecked")
	private static void inject(List<?> glides) throws ReflectiveOperationException {
		// Releases slower than 0.3 in magnitude get no injected glide.
		if (glides == null || relSession == null || Float.isNaN(relVel) || Math.abs(relVel) < 0.3f) return;
		Class<?> gc = Class.forName("de.ixvenia.dtcruinwerk.client.GrabController$Glide");
		Constructor<?> ctor = gc.getDeclaredConstructor();
		ctor.setAccessible(true);
		Object glide = ctor.newInstance();
		Class<?> sc = relSession.getClass();
		// Copied only where both classes declare the field.
		for (String name : new String[] {"target", "pos", "part"}) {
			try {
				Field sf = sc.getDeclaredField(name); sf.setAccessible(true);
				Field gf = gc.getDeclaredField(name); gf.setAccessible(true);
				gf.set(glide, sf.get(relSession));
			} catch (NoSuchFieldException ignored) {}
		}
		Field scur = sc.getDeclaredField("current"); scur.setAccessible(true);
		Field slim = sc.getDeclaredField("limit"); slim.setAccessible(true);
		Field gv = gc.getDeclaredField("value"); gv.setAccessible(true);
		Field gl = gc.getDeclaredField("limit"); gl.setAccessible(true);
		gv.setFloat(glide, scur.getFloat(relSession));
		gl.setFloat(glide, slim.getFloat(relSession));
		((List<Object>) glides).add(glide);
		// start() then sets the release velocity and the brake.
		start(glide);
	}

	@SuppressWarnings("unchecked")
	private static List<?> glideList() throws ReflectiveOperationException {
		if (glides == null) { glides = GrabController.class.getDeclaredField("GLIDES"); glides.setAccessible(true); }
		return (List<?>) glides.get(null);
	}

	private static int glideCount() {
		try { List<?> l = glideList(); return l == null ? 0 : l.size(); }
		catch (RuntimeException | ReflectiveOperationException e) { return 0; }
	}
}
