package de.ixvenia.dtcfurniture.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * VR-Griff fuer dtcfurniture: steuert den GrabController per Reflexion mit einem
 * Handpunkt statt der Maus und gibt beim Loslassen Schwung mit.
 */
final class GrabVr {

    /**
     * Hand point of the own grab; null means no own grab runs, and active() is then false. held is
     * reported by down() in place of the key state.
     */
    static Vec3 ext;
    static boolean held;

    /** Waehrend tryVrGrab laeuft, gilt der Griff schon als aktiv. */
    static boolean starting;
    /** Ob waehrend [#begin] ein Inhalt genommen wurde. */
    static boolean taken;
    /** Stoss-Modus: [#take] nimmt dann nichts. */
    static boolean probing;
    /** Die GrabController-Session, die dieser Griff begonnen hat. */
    static Object bound;
    /**
     * Reflection handles are looked up once and then reused.
     */
    private static Field session;
    private static Method tryVrGrab;
    /** Trace-Schalter, per -Db7.physik.trace=true aktiv. */
    static final boolean TRACE = Boolean.getBoolean("b7.physik.trace");
    /** Ob der laufende Griff als Stoss ([#probe]) begann. */
    static boolean pushing;
    /** Schwung nach dem Loslassen: verbleibende Ticks, um einen neuen Glide abzuwarten. */
    private static int coastTicks;
    /**
     * Size of GLIDES at release; tick() counts any glide beyond this as new.
     */
    private static int glidesBefore;
    /**
     * Speed measured at release, or NaN when unknown.
     */
    private static float relVel;
    private static boolean relSlide;
    /** Die zuletzt losgelassene Session. */
    private static Object relSession;
    /** Der Glide, dessen Tempo gerade je Tick gebremst wird. */
    private static Object coasting;
    /**
     * Set in start(glide); tick() multiplies the speed by exp((BREMSE_MOD - coastK) * 0.05) per
     * tick. Door: exp(6.8 * 0.05) ≈ 1.40; drawer: exp(5.5 * 0.05) ≈ 1.32.
     */
    private static float coastK;
    private static Field glides;
    private static Field gValue;
    private static Field gVelocity;
    /** Bremsung je Art: Tuer, Schublade und Bezugswert im Exponenten von [#tick]. */
    static final float BREMSE_TUER = 2.2f;
    static final float BREMSE_SCHUBLADE = 3.5f;
    static final float BREMSE_MOD = 9.0f;
    /** Ringpuffer der Posen-Proben: Zeit in ns und Wert. */
    private static final long[] VT = new long[16];
    private static final float[] VV = new float[16];
    private static int vn;

    private static int vh;

    private GrabVr() {
    }

    /** Die laufende Session des GrabController, oder null ohne Session. */
    static Object session() {
        // A failed lookup returns null, which callers treat as no session.
        try {
            if (session == null) {
                session = GrabController.class.getDeclaredField("session");
                session.setAccessible(true);
            }
            return session.get(null);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /** Ob ein eigener Griff laeuft; sonst wird der Zustand geraeumt. */
    private static boolean active() {
        // starting keeps the grab active before tryVrGrab has made a session. Once the current
        // session is not the bound one, the own grab is over and its state is cleared, even from
        // vr(), hand(), pulse() and down().
        if (ext == null) return false;
        if (starting) return true;
        Object current = session();
        if (current != null && current == bound) return true;
        clear();
        return false;
    }

    /**
     * pushing, taken, probing and the coast state stay untouched here.
     */
    static void clear() {
        ext = null;
        held = false;
        starting = false;
        bound = null;
    }

    /** Ob VR-Eingabe vorliegt: ein eigener Griff oder Vivecraft. */
    static boolean vr() {
        return active() || VivecraftBridge.active();
    }

    /** Der Griffpunkt: der des eigenen Griffs, sonst der Vivecraft-Controller. */
    static Vec3 hand(boolean right) {
        return active() ? ext : VivecraftBridge.hand(right);
    }

    /** Haptik ueber Vivecraft, nur wenn kein eigener Griff laeuft. */
    static void pulse(boolean right, float strength) {
        if (!active()) VivecraftBridge.pulse(right, strength);
    }

    static boolean down(KeyMapping mapping) {
        return active() ? held : mapping.isDown();
    }

    /** Nimmt den Inhalt, ausser im Stoss-Modus. */
    static void take(ContentsClient.Aim aim) {
        if (!probing) {
            taken = true;
            ContentsClient.take(aim);
        }
    }

    /**
     * Greift mit dem Handpunkt [ext].
     *
     * @return 1 bei gegriffener Session, 2 wenn ein Inhalt genommen wurde, sonst 0
     */
    static int start(Vec3 ext) {
        Minecraft client = Minecraft.getInstance();
        // No grab without a level or player, or while a screen is open.
        if (client.level == null || client.player == null || client.gui.screen() != null) return 0;
        /* Dieselbe Session wieder greifen, wenn sie noch gebunden, aber losgelassen ist. */
        Object current = session();
        // A bound but released session is picked up again without a new tryVrGrab.
        if (current != null && current == bound && !held) {
            GrabVr.ext = ext;
            held = true;
            pushing = false;
            /* Laufenden Schwung verwerfen. */
            coastTicks = 0;
            relSession = null;
            return 1;
        }
        /* Ein Inhalt an der Hand geht vor. */
        ContentsClient.Aim surface = ContentsClient.nearHand(client, ext);
        if (surface != null) {
            ContentsClient.take(surface);
            return 2;
        }
        // Any running session, including a foreign one, blocks a new grab.
        if (session() != null) return 0;
        resetSamples();
        int begun = begin(client, ext, false);
        if (begun == 1)
            pushing = false;
        return begun;
    }

    /**
     * Stoss: greift, ohne Inhalte zu nehmen.
     *
     * @return 1 bei neuer Session, sonst 0
     */
    static int probe(Vec3 ext) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null || client.gui.screen() != null) return 0;
        if (session() != null) return 0;
        resetSamples();
        // A result of 2 becomes 0, and probing makes take() do nothing during the call.
        int begun = begin(client, ext, true) == 1 ? 1 : 0;
        if (begun == 1)
            pushing = true;
        return begun;
    }

    /**
     * Ruft tryVrGrab mit dem Handpunkt auf.
     *
     * @return 1 bei neuer Session, 2 wenn stattdessen ein Inhalt genommen wurde, sonst 0
     */
    private static int begin(Minecraft client, Vec3 ext, boolean ripping) {
        // Eine laufende Session nicht ueberschreiben.
        if (session() != null) return 0;
        try {
            if (tryVrGrab == null) {
                tryVrGrab = GrabController.class.getDeclaredMethod("tryVrGrab", Minecraft.class);
                tryVrGrab.setAccessible(true);
            }
            // These flags must be set before the invoke. Through starting, active() is true, so
            // hand() and down() return ext and held while tryVrGrab runs.
            GrabVr.ext = ext;
            held = true;
            starting = true;
            taken = false;
            probing = ripping;
            tryVrGrab.invoke(null, client);
        } catch (RuntimeException | ReflectiveOperationException ignored) {
            clear();
            return 0;
        } finally {
            starting = false;
            probing = false;
        }
        // A session that exists after the call becomes this grab's bound session.
        Object current = session();
        if (current != null) {
            bound = current;
            return 1;
        }
        boolean onFurniture = taken;
        clear();
        return onFurniture ? 2 : 0;
    }

    /** Fuehrt die Session mit dem Handpunkt weiter, solange sie noch laeuft. */
    static boolean drag(Object session, Vec3 ext) {
        // A handle whose session has ended or been replaced gets false.
        if (session == null || session() != session) return false;
        GrabVr.ext = ext;
        held = true;
        return true;
    }

    /** Setzt den Handpunkt und zeigt den Rahmen der laufenden Session. */
    static void frame(Object session, Vec3 hand) {
        if (session != null && session() == session) {
            GrabVr.ext = hand;
            GrabFrame.show(session);
        }
    }

    /** Loslassen ohne Handbewegung. */
    static void release(Object session) {
        release(session, null);
    }

    /** Loslassen: merkt Tempo und Art der Session fuer den Schwung. */
    static void release(Object session, Vec3 handWindow) {
        // Only the bound session is released; any other is ignored.
        if (session == null || bound != session) return;
        held = false;
        // Reading the speed also empties the sample buffer.
        relVel = recentVelocity();
        /*
         * Der Impuls aus der Handbewegung ersetzt das gemessene Tempo, wenn dieses
         * fehlt, fast null ist oder gleichgerichtet kleiner ist.
         */
        float track = impulse(session, handWindow);
        // Examples: measured 0.02 and impulse 1.5 gives 1.5, since 0.02 < 0.05. Measured -1 and
        // impulse 2 keeps -1, because the signs differ.
        if (!Float.isNaN(track) && (Float.isNaN(relVel) || (Math.signum(track) == Math.signum(relVel)
            && Math.abs(track) > Math.abs(relVel)) || Math.abs(relVel) < 0.05f)) {
            relVel = track;
        }
        relSession = session;
        relSlide = slide(session);
        // tick() waits up to 3 ticks for a new glide and creates one itself on the last.
        coastTicks = 3;
        glidesBefore = glideCount();
        coasting = null;
        if (TRACE)
            LoggerFactory.getLogger("B7GRIFF").info(
                "B7GRIFF los dtcfurniture schieben={} tempo={} schublade={}", pushing, relVel, relSlide);
        pushing = false;
    }

    /** Eine Posen-Probe dieses Ticks fuer [#recentVelocity]. */
    static void sample(float pose) {
        // The head moves first, so the oldest sample is overwritten once 16 are held.
        vh = (vh + 1) & 15;
        VT[vh] = System.nanoTime();
        VV[vh] = pose;
        if (vn < 16) vn++;
    }

    /**
     * Tempo aus der juengsten Probe und einer bis zu ~70 ms aelteren; leert den Puffer.
     *
     * @return Einheiten pro Sekunde, NaN bei zu wenigen Proben oder zu kurzer Spanne
     */
    private static float recentVelocity() {
        // Walk back from the newest sample until the span reaches 70 ms or the oldest sample. With
        // samples 50 ms apart, the span is 100 ms and the speed is the difference / 0.1. Spans
        // under 20 ms give NaN.
        if (vn < 2) return Float.NaN;
        int z = vh;
        int y = z;
        for (int g = 1; g < vn; g++) {
            y = (vh - g) & 15;
            if (VT[z] - VT[y] >= 70_000_000L) break; // ~70 ms
        }
        double sec = (VT[z] - VT[y]) / 1e9;
        vn = 0;
        return sec < 0.02 ? Float.NaN : (float) ((VV[z] - VV[y]) / sec);
    }

    /** Verwirft alle Proben. */
    private static void resetSamples() {
        vn = 0;
    }

    /**
     * Tempo, das die Handbewegung am Teil bewirkt: Rohwert vor und nach einem
     * kurzen Schritt des Handpunkts entlang der Bewegung.
     *
     * @return Rohwert pro Sekunde, NaN ohne verwertbare Bewegung
     */
    private static float impulse(Object session, Vec3 objectAim) {
        // Hand movement shorter than 0.2 (lengthSqr < 0.04) gives NaN.
        if (objectAim == null || GrabVr.ext == null || objectAim.lengthSqr() < 0.04) return Float.NaN;
        Vec3 saved = GrabVr.ext;
        try {
            float before = GrabFrame.raw(session);
            // The point moves by objectAim * sec, 0.02 units long. Example: length 0.5 gives sec =
            // 0.04.
            double sec = 0.02 / Math.max(0.2, objectAim.length());
            GrabVr.ext = saved.add(objectAim.scale(sec));
            float after = GrabFrame.raw(session);
            if (Float.isNaN(before) || Float.isNaN(after)) return Float.NaN;
            return (float) ((after - before) / sec);
        } finally {
            // ext is restored even when raw() throws.
            GrabVr.ext = saved;
        }
    }

    /** Ob die Session eine Schublade bewegt: Feld slide, sonst slide() der Spec von target oder motion. */
    private static boolean slide(Object session) {
        // Order: a boolean field slide first, then slide() of the spec of target, then of motion.
        // The first that answers decides; any other failure gives false.
        try {
            Class<?> hell = session.getClass();
            for (Field field : hell.getDeclaredFields()) {
                if (field.getName().equals("slide") && field.getType() == boolean.class) {
                    field.setAccessible(true);
                    return field.getBoolean(session);
                }
            }
            for (String field : new String[]{"target", "motion"}) {
                try {
                    Field kettenhemdEntity = hell.getDeclaredField(field);
                    kettenhemdEntity.setAccessible(true);
                    Object gehemmt = kettenhemdEntity.get(session);
                    if (gehemmt == null) continue;
                    Object spec = gehemmt;
                    try {
                        // Only the direct superclass is searched for spec.
                        Field specField = gehemmt.getClass().getSuperclass().getDeclaredField("spec");
                        specField.setAccessible(true);
                        spec = specField.get(gehemmt);
                    } catch (NoSuchFieldException ignored) {
                        /* Ohne spec-Feld gilt das Objekt selbst. */
                    }
                    return (Boolean) spec.getClass().getMethod("slide").invoke(spec);
                } catch (NoSuchMethodException | NoSuchFieldException ignored) {
                    /* Naechstes Feld probieren. */
                }
            }
            return false;
        } catch (RuntimeException | ReflectiveOperationException ignored) {
            return false;
        }
    }

    /** Schwung: uebernimmt nach dem Loslassen den neuen Glide und bremst ihn je Tick. */
    static void tick() {
        // A coasting glide is handled first. When it leaves GLIDES, coasting ends.
        try {
            List<?> glides = glideList();
            if (coasting != null) {
                if (glides == null || !glides.contains(coasting)) {
                    coasting = null;
                    return;
                }
                float speed = gVelocity.getFloat(coasting);
                gVelocity.setFloat(coasting, speed * (float) Math.exp((BREMSE_MOD - coastK) * 0.05f));
                return;
            }
            if (coastTicks <= 0) return;
            coastTicks--;
            // No glide beyond the count at release has appeared yet.
            if (glides == null || glides.size() <= glidesBefore) {
                /* Kein neuer Glide: zum Ende der Frist selbst einen anlegen. */
                if (coastTicks == 0) inject(glides);
                return;
            }
            // The newest glide is the one taken over.
            start(glides.get(glides.size() - 1));
        } catch (RuntimeException | ReflectiveOperationException ignored) {
            // Any reflection failure ends both the wait and the coasting.
            coastTicks = 0;
            coasting = null;
        }
    }

    /** Uebernimmt einen dtcfurniture-Glide und setzt sein Tempo. */
    private static void start(Object glide) throws ReflectiveOperationException {
        // The fields come from the first glide's class and are reused for all later glides.
        if (gValue == null) {
            gValue = glide.getClass().getDeclaredField("value");
            gValue.setAccessible(true);
            gVelocity = glide.getClass().getDeclaredField("velocity");
            gVelocity.setAccessible(true);
        }
        float blender = gVelocity.getFloat(glide);
        float tempo = blender;
        /* Das Tempo des Glides bleibt, wenn es gleichgerichtet groesser ist; sonst gilt das gemessene. */
        if (!Float.isNaN(relVel)) {
            tempo = (Math.signum(blender) == Math.signum(relVel)
                && Math.abs(blender) > Math.abs(relVel)) ? blender : relVel;
        }
        /* Auf +-8 begrenzen. */
        float capped = Math.max(-8.0f, Math.min(8.0f, tempo));
        gVelocity.setFloat(glide, capped);
        coastK = relSlide ? BREMSE_SCHUBLADE : BREMSE_TUER;
        coasting = glide;
        // Ends the wait for a new glide.
        coastTicks = 0;
        if (TRACE)
            LoggerFactory.getLogger("B7GRIFF").info(
                "B7GRIFF schwung dtcfurniture wert={} tempo_mod={} -> {} bremse={}",
                gValue.getFloat(glide), blender, capped, coastK);
    }

    /** Legt aus der losgelassenen Session selbst einen Glide an, wenn genug Tempo da ist. */
    private static void inject(List<?> glides) throws ReflectiveOperationException {
        // No glide below a measured speed of 0.3 or with an unknown speed.
        if (glides == null || relSession == null || Float.isNaN(relVel) || Math.abs(relVel) < 0.3f) return;
        Class<?> glideClass = Class.forName("de.ixvenia.dtcfurniture.client.GrabController$Glide");
        Constructor<?> defaults = glideClass.getDeclaredConstructor();
        defaults.setAccessible(true);
        Object glide = defaults.newInstance();
        Class<?> session = relSession.getClass();
        // Missing copy fields are skipped. current and limit are required, and their absence
        // throws into tick()'s catch.
        for (String field : new String[]{"target", "pos", "part"}) {
            try {
                Field read = session.getDeclaredField(field);
                read.setAccessible(true);
                Field write = glideClass.getDeclaredField(field);
                write.setAccessible(true);
                write.set(glide, read.get(relSession));
            } catch (NoSuchFieldException ignored) {
                /* Feld fehlt in dieser Variante. */
            }
        }
        Field current = session.getDeclaredField("current");
        current.setAccessible(true);
        Field limit = session.getDeclaredField("limit");
        limit.setAccessible(true);
        Field glideValue = glideClass.getDeclaredField("value");
        glideValue.setAccessible(true);
        Field glideLimit = glideClass.getDeclaredField("limit");
        glideLimit.setAccessible(true);
        glideValue.setFloat(glide, current.getFloat(relSession));
        glideLimit.setFloat(glide, limit.getFloat(relSession));
        ((List<Object>) glides).add(glide);
        start(glide);
    }

    /**
     * The GLIDES field is looked up once.
     */
    private static List<?> glideList() throws ReflectiveOperationException {
        if (glides == null) {
            glides = GrabController.class.getDeclaredField("GLIDES");
            glides.setAccessible(true);
        }
        return (List<?>) glides.get(null);
    }

    /**
     * A failed or null list counts as 0.
     */
    private static int glideCount() {
        try {
            List<?> list = glideList();
            return list == null ? 0 : list.size();
        } catch (RuntimeException | ReflectiveOperationException ignored) {
            return 0;
        }
    }
}
