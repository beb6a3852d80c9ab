package de.ixvenia.dtcdecor.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * Griff je Hand in VR.
 *
 * Die Hand wird als Position an {@link GrabController} gereicht, der sonst Blick
 * und Knopf liest. Beim Loslassen wird das Tempo des Teils gemessen und als
 * Nachgleiten weitergefuehrt — mit eigener Bremse fuer Tuer und Schublade.
 */
final class GrabVr {

    /** Wohin die Hand greift. */
    static Vec3 ext;

    /** Der Knopf gedrueckt. */
    static boolean held;

    /** Waehrend {@code tryVrGrab} laeuft: die Hand gilt schon, bevor die Sitzung steht. */
    static boolean starting;

    /** Die Sitzung, die dieser VR-Griff begonnen hat. */
    static Object bound;
    /**
     * Looked up once and cached; a failed lookup is retried on the next call.
     */
    private static Field session;
    private static Method tryVrGrab;

    private GrabVr() {}

    /** Protokolliert Loslassen und Schwung, wenn {@code b7.physik.trace} gesetzt ist. */
    static final boolean TRACE = Boolean.getBoolean("b7.physik.trace");

    /** Die Sitzung schiebt, greift aber nicht. */
    static boolean pushing;

    // =====================================================================
    // Nachgleiten nach dem Loslassen
    // =====================================================================
    private static int coastTicks;
    private static int glidesBefore;

    /** Tempo beim Loslassen, je Sekunde. */
    private static float relVel;

    /** Welche Bremse gilt — Schublade statt Tuer. */
    private static boolean relSlide;
    private static Object relSession;

    /** Die Fahrt, die gerade nachgleitet. */
    private static Object coasting;
    private static float coastK;
    private static Field glides, gValue, gVelocity;

    /** Bremse in 1/s fuer Tueren bzw. Schubladen. */
    static final float BREMSE_TUER = 2.2f;
    static final float BREMSE_SCHUBLADE = 3.5f;

    /** Die Bremse, die eine Fahrt bereits mitbringt; {@link #tick} gleicht sie gegen die eigene aus. */
    static final float BREMSE_MOD = 9.0f;

    /**
     * Die letzten Winkel, aus denen das Tempo der Bewegung entsteht.
     * Ringpuffer.
     */
    private static final long[] VT = new long[16];
    private static final float[] VV = new float[16];
    private static int vn, vh;

    /** Die laufende Sitzung des {@link GrabController}, oder {@code null}. */
    static Object session() {
        try {
            if (session == null) {
                session = GrabController.class.getDeclaredField("session");
                session.setAccessible(true);
            }
            return session.get(null);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    /**
     * True while the hand is set and either a grab is starting or the running session is ours.
     * Otherwise it clears all hand state.
     */
    private static boolean active() {
        if (ext == null) return false;
        if (starting) return true;
        Object s = session();
        if (s != null && s == bound) return true;
        clear();
        return false;
    }

    static void clear() {
        ext = null;
        held = false;
        starting = false;
        bound = null;
    }

    /** Ob VR gilt — ueber den eigenen Griff oder Vivecraft. */
    static boolean vr() {
        return active() || VivecraftBridge.active();
    }

    /** Die Hand des eigenen Griffs, sonst die von Vivecraft. */
    static Vec3 hand(boolean main) {
        // Without our own grab, hand, pulse and button state come from Vivecraft or the key.
        return active() ? ext : VivecraftBridge.hand(main);
    }

    static void pulse(boolean main, float strength) {
        if (!active()) VivecraftBridge.pulse(main, strength);
    }

    static boolean down(KeyMapping key) {
        return active() ? held : key.isDown();
    }

    /** Nur tasten: ein Fach wird dabei nicht geoeffnet. */
    static boolean probing;

    /**
     * Set by take() while tryVrGrab runs, so begin() can report an opened compartment. clear()
     * leaves it alone.
     */
    static boolean taken;

    /** Oeffnet das Fach, auf das die Hand zielt — ausser beim Tasten. */
    static void take(ContentsClient.Aim aim) {
        if (probing) return;
        taken = true;
        ContentsClient.take(aim);
    }

    /**
     * Greifen mit der Hand.
     *
     * @return 1: ein Griff haelt, 2: ein Fach wurde geoeffnet, 0: nichts.
     */
    static int start(Vec3 from) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.gui.screen() != null) return 0;

        Object was = session();
        // Our session still runs but the hand had let go: take hold again without a new session.
        if (was != null && was == bound && !held) {
            // Die eigene Sitzung laeuft noch: wieder zupacken.
            ext = from;
            held = true;
            pushing = false;
            coastTicks = 0; // was der Spieler in die Hand nimmt, gleitet nicht weiter.
            relSession = null;
            return 1;
        }

        ContentsClient.Aim ray = ContentsClient.touch(mc, from);
        if (ray != null) {
            ContentsClient.take(ray);
            return 2;
        }

        // A session that is not ours, or one still held, blocks a new grab.
        if (session() != null) return 0;

        resetSamples();
        var e = begin(mc, from, false);
        if (e == 1) pushing = false;
        return e;
    }

    /**
     * Schieben mit der Hand — ohne ein Fach zu oeffnen.
     *
     * @return 1, wenn eine Sitzung entstand, sonst 0.
     */
    static int probe(Vec3 from) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.gui.screen() != null) return 0;
        // Eine Hand haelt schon.
        if (session() != null) return 0;
        resetSamples();
        int e = begin(mc, from, true) == 1 ? 1 : 0;
        if (e == 1) pushing = true;
        return e;
    }

    /**
     * starting makes active() true before the session exists. The finally block resets starting
     * and probing even if the call fails.
     */
    private static int begin(Minecraft mc, Vec3 from, boolean probing) {
        if (session() != null) return 0;
        try {
            if (tryVrGrab == null) {
                tryVrGrab = GrabController.class.getDeclaredMethod("tryVrGrab",
                        Minecraft.class);
                tryVrGrab.setAccessible(true);
            }
            GrabVr.ext = from;
            held = true;
            starting = true;
            GrabVr.taken = false;
            GrabVr.probing = probing;
            tryVrGrab.invoke(null, mc);
        } catch (RuntimeException | ReflectiveOperationException ex) {
            clear();
            return 0;
        } finally {
            starting = false;
            GrabVr.probing = false;
        }
        Object s = session();
        if (s != null) {
            bound = s;
            return 1;
        }
        // Read before clear(); taken survives clear(), but it is read here first anyway.
        boolean opened = taken;
        clear();
        return opened ? 2 : 0;
    }

    /** Ziehen. Ohne Sitzung nichts. */
    static boolean drag(Object s, Vec3 from) {
        if (s == null || session() != s) return false;
        ext = from;
        held = true;
        return true;
    }

    /** Setzt die Hand fuer dieses Bild und zeichnet das Teil dorthin. */
    static void frame(Object s, Vec3 from) {
        if (s == null || session() != s) return;
        ext = from;
        GrabFrame.show(s);
    }

    /** Loslassen, und — wo ein Schwung bleibt — ihn zu Ende fuehren. */
    static void release(Object s) { release(s, null); }

    /** Loslassen mit der Bewegung der Hand in diesem Moment. */
    static void release(Object s, Vec3 at) {
        // Only the session this hand began; a stale handle does nothing.
        if (s == null || bound != s) return;
        held = false;

        relVel = recentVelocity();

        // Gemessenes Tempo und getastetes: das getastete gilt, wenn kein Messwert da ist,
        // er fast null ist, oder es in gleicher Richtung schneller ist.
        float impulse = impulse(s, at);
        // A measured speed under 0.05 per second counts as none.
        if (!Float.isNaN(impulse) && (Float.isNaN(relVel)
                || Math.signum(impulse) == Math.signum(relVel) && Math.abs(impulse) > Math.abs(relVel)
                || Math.abs(relVel) < 0.05f)) {
            relVel = impulse;
        }

        // Drei Ticks auf eine neue Fahrt warten, sonst selbst eine anlegen.
        relSession = s;
        relSlide = slide(s);
        // tick() counts these down; on the third tick it makes a glide itself.
        coastTicks = 3;
        // The baseline count; a larger list in tick() means a new glide has appeared.
        glidesBefore = glideCount();
        coasting = null;

        if (TRACE) LoggerFactory.getLogger("B7GRIFF").info(
                "B7GRIFF los dtcdecor schieben={} tempo={} schublade={}", pushing, relVel, relSlide);

        pushing = false;
    }

    // =====================================================================
    // Tempo des Teils
    // =====================================================================

    /** Ein Winkel mit Zeitpunkt. */
    static void sample(float open) {
        // + binds tighter than &, so this is (vh + 1) & 15 and wraps from 15 back to 0.
        vh = vh + 1 & 15;
        VT[vh] = System.nanoTime();
        VV[vh] = open;
        if (vn < 16) vn++;
    }

    /** Wie schnell das Teil in den letzten ~70 ms war — je Sekunde, vorzeichenbehaftet. */
    private static float recentVelocity() {
        if (vn < 2) return Float.NaN;
        // Der aelteste Messpunkt innerhalb von ~70 ms.
        int newest = vh;
        int oldest = newest;
        // Walks back until the span reaches 70 ms. If it never does, the oldest stored sample is
        // used.
        for (int i = 1; i < vn; i++) {
            oldest = (newest - i) & 15;
            if (VT[newest] - VT[oldest] >= 70_000_000L) break;
        }
        double dt = (VT[newest] - VT[oldest]) / 1e9;
        // Die Messung ist verbraucht; der naechste Griff beginnt frisch.
        vn = 0;
        // Under 20 ms, a small jitter would give a large speed.
        if (dt < 0.02) return Float.NaN; // zu kurz gemessen.
        // Example: 30 to 37.5 over 0.075 s gives 100 per second.
        return (float) ((VV[newest] - VV[oldest]) / dt);
    }

    private static void resetSamples() { vn = 0; }

    /**
     * Wie sich das Teil aendern wuerde, wenn die Hand in ihrer Richtung ein Stueck
     * weiterzoege — oder {@code NaN}, wenn die Hand ruht.
     */
    private static float impulse(Object s, Vec3 at) {
        if (at == null || GrabVr.ext == null) return Float.NaN;
        Vec3 now = GrabVr.ext;
        // A squared length under 0.04 means a speed under 0.2.
        if (at.lengthSqr() < 0.04) return Float.NaN; // ruhte — in dieser Richtung ist nichts.
        try {
            float a = GrabFrame.raw(s);
            // Zwei Zentimeter weiter, unabhaengig vom Tempo der Hand.
            double step = 0.02 / Math.max(0.2, at.length());
            GrabVr.ext = now.add(at.scale(step));
            float b = GrabFrame.raw(s);
            return Float.isNaN(a) || Float.isNaN(b) ? Float.NaN : (float) ((b - a) / step);
        } finally {
            // The probe moved ext; the real hand position is always put back.
            GrabVr.ext = now;
        }
    }

    /** Verschiebt das Teil, statt es zu oeffnen? — sonst ist eine Tuer dran. */
    private static boolean slide(Object s) {
        try {
            var c = s.getClass();
            // A boolean field slide wins; otherwise slide() is asked on target or motion, and the
            // first non-null one decides.
            for (var f : c.getDeclaredFields()) {
                if (f.getName().equals("slide") && f.getType() == boolean.class) {
                    f.setAccessible(true);
                    return f.getBoolean(s);
                }
            }
            for (String n : new String[]{"target", "motion"}) {
                try {
                    var fm = c.getDeclaredField(n);
                    fm.setAccessible(true);
                    Object m = fm.get(s);
                    if (m == null) continue;
                    // Wo vorhanden, liegt das Gelenk im Feld {@code spec} der Oberklasse.
                    try {
                        var fs = m.getClass().getSuperclass().getDeclaredField("spec");
                        fs.setAccessible(true);
                        m = fs.get(m);
                    } catch (NoSuchFieldException ignored) {}
                    // A result that is not a boolean throws and is caught, and the answer becomes
                    // door.
                    return (boolean) m.getClass().getMethod("slide").invoke(m);
                } catch (NoSuchMethodException | NoSuchFieldException ignored) {}
            }
        } catch (RuntimeException | ReflectiveOperationException ex) { /* nur eine Bremse */ }
        return false;
    }

    /** Je Client-Tick: bremst die laufende Fahrt oder uebernimmt eine neue. */
    static void tick() {
        try {
            List<?> live = glideList();
            // Die mitgebrachte Bremse gegen die eigene tauschen.
            if (coasting != null) {
                // When the glide has left the list it has ended; stop braking it.
                if (live == null || !live.contains(coasting)) { coasting = null; return; }
                float v = gVelocity.getFloat(coasting);
                // Runs once per 0.05 s tick and swaps BREMSE_MOD for coastK. For a door the factor
                // is exp(6.8 * 0.05), about 1.41.
                gVelocity.setFloat(coasting, v * (float) Math.exp((BREMSE_MOD - coastK) * 0.05f));
                return;
            }
            if (coastTicks <= 0) return;
            coastTicks--;

            // Eine neue Fahrt ist erschienen — die neueste ist unsere.
            if (live != null && live.size() > glidesBefore) {
                start(live.get(live.size() - 1));
                return;
            }
            // Keine Fahrt erschienen: nach dem letzten Warte-Tick selbst eine anlegen.
            if (coastTicks == 0) inject(live);
        } catch (RuntimeException | ReflectiveOperationException ex) {
            // Any failure stops both the waiting and the braking.
            coastTicks = 0;
            coasting = null;
        }
    }

    /**
     * Legt eine Fahrt fuer das losgelassene Teil an, wenn das Tempo dafuer reicht.
     */
    private static void inject(List<?> live) throws ReflectiveOperationException {
        if (live == null || relSession == null || Float.isNaN(relVel)) return;

        // Zu langsam fuer ein Nachgleiten.
        if (Math.abs(relVel) < 0.3f) return;

        var gClass = Class.forName("de.ixvenia.dtcdecor.client.GrabController$Glide");
        var ctor = gClass.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object glide = ctor.newInstance();

        // Ziel, Position und Teil aus der Sitzung uebernehmen, soweit vorhanden.
        Class<?> sClass = relSession.getClass();
        // These three are optional. current and limit below are required; if they are missing,
        // tick() catches the error and stops.
        for (String f : new String[]{"target", "pos", "part"}) {
            try {
                var fs = sClass.getDeclaredField(f);
                fs.setAccessible(true);
                var gf = gClass.getDeclaredField(f);
                gf.setAccessible(true);
                gf.set(glide, fs.get(relSession));
            } catch (NoSuchFieldException ignored) {}
        }
        var current = sClass.getDeclaredField("current"); current.setAccessible(true);
        var limit = sClass.getDeclaredField("limit");     limit.setAccessible(true);
        var gValue = gClass.getDeclaredField("value");    gValue.setAccessible(true);
        var gLimit = gClass.getDeclaredField("limit");    gLimit.setAccessible(true);

        gValue.setFloat(glide, current.getFloat(relSession));
        gLimit.setFloat(glide, limit.getFloat(relSession));

        // Added to the list directly, so tick() finds it there next time.
        ((List<Object>) live).add(glide);
        start(glide);
    }

    /** Setzt Tempo und Bremse der neuen Fahrt. */
    private static void start(Object listEntry) throws ReflectiveOperationException {
        var glide = listEntry;
        // Cached from the first glide seen, and reused for every later glide.
        if (gValue == null) {
            gValue = glide.getClass().getDeclaredField("value"); gValue.setAccessible(true);
            gVelocity = glide.getClass().getDeclaredField("velocity"); gVelocity.setAccessible(true);
        }

        float mine = gVelocity.getFloat(glide);
        // Das eigene Tempo gilt, ausser die Fahrt ist in gleicher Richtung schon schneller.
        float v;
        // Example with relVel 5: mine 2 gives 5, mine -2 gives 5, mine 6 gives 6.
        if (Float.isNaN(relVel)) v = mine;
        else if (mine == 0 || Math.signum(mine) != Math.signum(relVel)) v = relVel;
        else v = Math.abs(mine) > Math.abs(relVel) ? mine : relVel;
        // Clamped to ±8 per second: 12 becomes 8.
        v = Math.max(-8, Math.min(8, v));
        gVelocity.setFloat(glide, v);

        coastK = relSlide ? BREMSE_SCHUBLADE : BREMSE_TUER;
        coasting = glide;
        // The glide is chosen; tick() stops waiting and only brakes from now on.
        coastTicks = 0;

        if (TRACE) LoggerFactory.getLogger("B7GRIFF").info(
                "B7GRIFF schwung dtcdecor wert={} tempo_mod={} -> {} bremse={}",
                gValue.getFloat(glide), mine, v, coastK);
    }

    private static List<?> glideList() throws ReflectiveOperationException {
        if (glides == null) {
            glides = GrabController.class.getDeclaredField("GLIDES");
            glides.setAccessible(true);
        }
        return (List<?>) glides.get(null);
    }

    private static int glideCount() {
        try {
            List<?> g = glideList();
            // A null list or a failed lookup counts as 0.
            return g == null ? 0 : g.size();
        } catch (RuntimeException | ReflectiveOperationException ex) { return 0; }
    }
}
