package de.calsator.deko.bake;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entscheidet je Behaelter, ob seine Teile ins Mesh gebacken oder vom Renderer
 * gezeichnet werden, und baut die dafuer noetigen Figuren.
 */
public final class Bake {
    /**
     * Modes returned by vorher. Only AUS, HALTEN and FREI get their own counter in zaehle;
     * GESCHLOSSEN and any other value are counted as closed.
     */
    public static final int GESCHLOSSEN = 0;
    public static final int AUS = 1;     // im Mesh
    public static final int HALTEN = 2;  // gehalten
    public static final int FREI = 3;    // Renderer zeichnet

    /** Wie lange ein offener Behaelter ruhig stehen muss, ehe seine Figur gebaut wird. */
    static final long RUHE_NS = 1_000_000_000L;
    /** Wartezeit, bis eine gesehene Figur mit Teilen gilt. */
    static final long BACKEN_WARTEN_NS = 100_000_000L;
    /** Zeichenrunden, bis eine gesehene Figur mit Teilen gilt. */
    static final int BACKEN_BILDER = 5;
    /** Wartezeit, bis eine gesehene leere Figur gilt. */
    static final long LOESEN_WARTEN_NS = 60_000_000L;
    /** Zeichenrunden, bis eine gesehene leere Figur gilt. */
    static final int LOESEN_BILDER = 4;
    /** Ab dann gilt eine noch nicht gesehene leere Figur trotzdem. */
    static final long HALTEN_MAX_NS = 1_000_000_000L;
    /** Ab dann wird eine noch nicht gesehene Figur mit Teilen aufgegeben. */
    static final long AUFGEBEN_NS = 3_000_000_000L;
    /** Abstand der VR-Haende zum Block, ab dem er als nah gilt; NAH_HALT, solange er eben nah war. */
    static final double NAH_EIN = 0.7;
    static final double NAH_HALT = 1.2;
    /** So lange bleibt ein Behaelter nach der letzten Naehe nah. */
    static final long NAH_NS = 1_500_000_000L;
    /** Einzug je Seite beim Schrumpfen der Teile. */
    static final float EINZUG = 0.0015F;

    /**
     * Raised on every model reload and stored in each Pose built afterwards, so figures from
     * before a reload can be told apart.
     */
    private static volatile int gen = 1;
    private static volatile boolean aktiv;

    static int gen() { return gen; }
    static void aktiv(boolean wert) { aktiv = wert; }
    public static boolean istAktiv() { return aktiv; }

    /** Nach dem Neuladen der Modelle alle Figuren und Zwischenspeicher verwerfen. */
    static void neuGeladen() {
        // The generation bump and the clearing share one lock, so a thread holding TRACKS sees
        // either the old generation with its tracks or the new one with none.
        synchronized (TRACKS) {
            gen++;
            TRACKS.clear();
        }
        LAGEN.clear();
        synchronized (EINZUEGE) {
            EINZUEGE.clear();
        }
    }

    /**
     * Vor dem Zeichnen: entscheidet, wer den Behaelter zeichnet.
     *
     * @return einer der Modi dieser Klasse
     */
    public static <B extends BlockEntity> int vorher(B be, Teile<B> teile, boolean offen) {
        // While inactive no track is created or touched; closed maps to GESCHLOSSEN and open to
        // FREI.
        if (!aktiv) return offen ? FREI : GESCHLOSSEN;
        long jetzt = System.nanoTime();
        Track t = track(be, offen);
        t.calls++;
        // The switch runs before setzen, so setzen already works on the reset seenCall, settled
        // and req.
        if (t.lastOpen != offen) umschalten(t, be, teile, offen, jetzt, true);

        setzen(t, be, jetzt);

        if (!offen)
            return zaehle(GESCHLOSSEN, jetzt);

        BlockState zustand = be.getBlockState();
        int anzahl = teile.anzahl(be);
        // Any near hand, hidden state or moving part forces drawing by the renderer this frame.
        boolean kippt = nah(be, t, jetzt) || teile.versteckt(be);
        for (int i = 0; i < anzahl && !kippt; i++)
            kippt = teile.bewegt(be, i);

        float[] plan = teile.visual(be);

        if (t.want) {
            // The block state is compared by identity. The targets must lie within 0.002 of the
            // baked values, or the baked figure no longer matches.
            if (!kippt && !t.failed && zustand == t.poseState && gleich(be, teile, t.vals, anzahl)) {
                setzePlan(plan, t.vals);
                // HALTEN covers the gap until setzen has seen the baked figure in a rebuilt
                // section and sets mesh.
                return zaehle(t.mesh ? AUS : HALTEN, jetzt);
            }
            // gebackene Figur passt nicht mehr: zurueck zum Zeichnen
            t.want = false;
            // mesh stays true with an empty figure, so HALTEN keeps the old values until the
            // rebuilt section shows no parts; setzen then clears mesh and FREI follows.
            t.mesh = true;
            t.pose = Pose.leer(zustand.getBlock());
            t.req = jetzt;
            t.seenCall = -1;
            t.settled = null;
            t.still = 0;
            zLoesen++;
            dirty(be);
        }

        if (t.mesh) {
            // The section may still contain baked parts, so the visible values are pinned to the
            // baked ones to keep both in step.
            setzePlan(plan, t.vals);
            return zaehle(HALTEN, jetzt);
        }
        return zaehle(FREI, jetzt);
    }

    /** Die Werte, mit denen die aktuelle Figur gebaut wurde. */
    public static float[] werte(BlockEntity be) {
        Track t = get(be);
        return t != null ? t.vals : new float[0];
    }

    /** Geschlossen, nachdem die Figur mit allen Teilen geschlossen gebacken war. */
    public static boolean geschlossenFertig(BlockEntity be) {
        Track t = get(be);
        return t != null && t.closedBaked;
    }

    /**
     * Nach dem Frame: steht der offene Behaelter lange genug ruhig, wird seine
     * Figur gebaut.
     */
    public static <B extends BlockEntity> void nachher(B be, Teile<B> teile) {
        if (!aktiv) return;
        Track t = get(be);
        if (t == null || t.want || t.mesh || t.failed || !t.lastOpen) return;
        long jetzt = System.nanoTime();
        int anzahl = teile.anzahl(be);
        float[] plan = teile.visual(be);
        // Quiet means no near hand, nothing hidden, no part moving, and every visible value
        // exactly at its target; plan must have at least anzahl entries.
        boolean ruhig = !nah(be, t, jetzt) && anzahl <= plan.length && !teile.versteckt(be);
        for (int i = 0; i < anzahl && ruhig; i++)
            ruhig = !teile.bewegt(be, i) && plan[i] == teile.ziel(be, i);
        if (!ruhig) {
            t.still = 0;
            return;
        }
        // The first quiet frame only starts the clock; baking follows after RUHE_NS, one second,
        // of unbroken quiet.
        if (t.still == 0) { t.still = jetzt; return; }
        if (jetzt - t.still < RUHE_NS) return;
        BlockState zustand = be.getBlockState();
        // Only the first anzahl visible values are kept as the figure's values.
        float[] vals = Arrays.copyOf(plan, anzahl);
        Pose pose = baue(be, teile, zustand, vals);
        // ohne Teile nichts backen, spaeter erneut versuchen
        if (!pose.mitTeilen()) { t.still = jetzt; return; }
        t.vals = vals;
        t.poseState = zustand;
        t.want = true;
        // mesh stays false until setzen has seen the new figure in BACKEN_BILDER frames and for
        // BACKEN_WARTEN_NS.
        t.mesh = false;
        t.pose = pose;
        t.req = jetzt;
        t.seenCall = -1;
        t.settled = null;
        t.still = 0;
        zGebacken++;
        dirty(be);
    }

    /** Zustandswechsel ohne Zeichenaufruf. */
    public static void zustand(BlockEntity be, boolean offen) {
        Track t = get(be);
        if (t != null && t.lastOpen != offen)
            umschalten(t, be, null, offen, System.nanoTime(), false);
    }

    private static <B extends BlockEntity> void umschalten(Track t, BlockEntity be, @Nullable Teile<B> teile,
            boolean offen, long jetzt, boolean dirty) {
        t.lastOpen = offen;
        t.still = 0;
        t.failed = false;
        t.seenCall = -1;
        t.settled = null;
        t.req = jetzt;
        if (offen) {
            t.closedBaked = false;
            t.want = false;
            t.mesh = true;
            // A fresh zeroed array as long as the larger of the old values and the visible values,
            // so setzePlan shows zeros until a figure is baked.
            t.vals = new float[Math.max(t.vals.length, visualLen(be, teile))];
            t.pose = Pose.leer(be.getBlockState().getBlock());
            if (dirty) dirty(be);
        } else {
            boolean alleZu = true;
            for (float v : t.vals) alleZu &= v == 0f;
            // Set only if a figure with parts was wanted and already in the mesh and all its
            // values were 0.
            t.closedBaked = t.want && t.mesh && alleZu;
            t.want = false;
            t.mesh = false;
            t.pose = Pose.leer(be.getBlockState().getBlock());
            // Marking the empty figure as settled makes setzen skip closed containers.
            t.settled = t.pose;
        }
    }

    private static <B extends BlockEntity> int visualLen(BlockEntity be, @Nullable Teile<B> teile) {
        return teile != null ? ((Teile) teile).visual(be).length : 0;
    }

    /** Die Figur gilt, sobald sie lange genug und in genug Zeichenrunden gesehen wurde. */
    private static void setzen(Track t, BlockEntity be, long jetzt) {
        Pose p = t.pose;
        // p.seen is nonzero once the figure has been seen. t.seenCall records the call count at
        // first sighting. Example: first seen at call 10, it settles at call 15 at the earliest,
        // and only once 100 ms have passed.
        if (t.settled == p) return; // fuer diese Figur schon entschieden
        if (p.seen != 0) {
            if (t.seenCall < 0) t.seenCall = t.calls;
            boolean mitTeilen = p.mitTeilen();
            long warten = mitTeilen ? BACKEN_WARTEN_NS : LOESEN_WARTEN_NS;
            int bilder = mitTeilen ? BACKEN_BILDER : LOESEN_BILDER;
            if (jetzt - p.seen >= warten && t.calls - t.seenCall >= bilder) {
                t.mesh = mitTeilen;
                t.settled = p;
            }
        } else if (!p.mitTeilen()) {
            // An empty figure that is never seen still settles after HALTEN_MAX_NS, handing
            // drawing to the renderer.
            if (jetzt - t.req > HALTEN_MAX_NS) {
                t.mesh = false;
                t.settled = p;
            }
        } else if (jetzt - t.req > AUFGEBEN_NS) {
            t.failed = true;
            t.want = false;
            t.mesh = false;
            t.pose = Pose.leer(be.getBlockState().getBlock());
            t.settled = t.pose;
        }
    }

    // ---- Gedaechtnis ----------------------------------------------------------

    static final class Track {
        /** Die aktuell gewuenschte Figur. */
        volatile Pose pose;
        /** Eine Figur mit Teilen ist gewuenscht. */
        boolean want;
        /** Gezeichnet wird aus dem Mesh. */
        boolean mesh;
        /** Backen ist fehlgeschlagen; bis zum naechsten Wechsel nicht erneut versuchen. */
        boolean failed;
        /** Zuletzt bekannter Offen-Zustand. */
        boolean lastOpen;
        /** Beim Schliessen war eine geschlossene Figur mit Teilen im Mesh. */
        boolean closedBaked;
        /** Die Werte, mit denen die Figur gebaut wurde. */
        float[] vals = new float[0];
        /**
         * Block state the figure was built for, compared by identity in vorher.
         */
        BlockState poseState;
        /** Seit wann der Behaelter ruhig steht. */
        long still;
        /** Seit wann auf die aktuelle Figur gewartet wird. */
        long req;
        /** Wann der Behaelter zuletzt nah war. */
        long near;
        /**
         * Number of vorher calls for this container, used as a frame count in setzen.
         */
        int calls;
        /** Zeichenrunde, in der die Figur zuerst gesehen wurde. */
        int seenCall = -1;
        /** Die Figur, ueber die zuletzt entschieden wurde. */
        Pose settled;
    }

    private static Track track(BlockEntity be, boolean offen) {
        synchronized (TRACKS) {
            Track t = TRACKS.get(be);
            if (t == null) {
                t = new Track();
                t.pose = Pose.leer(be.getBlockState().getBlock());
                t.settled = t.pose;
                // New tracks start closed, so the first open call always goes through umschalten.
                t.lastOpen = false;
                TRACKS.put(be, t);
            }
            return t;
        }
    }

    private static @Nullable Track get(BlockEntity be) {
        synchronized (TRACKS) {
            return TRACKS.get(be);
        }
    }

    // ---- Tabellen -------------------------------------------------------------

    private static final Map<BlockEntity, Track> TRACKS = new WeakHashMap<>();

    // ---- Zaehler --------------------------------------------------------------

    private static long zAus, zHalten, zFrei, zZu, zNeubau, zGebacken, zLoesen, logZeit;

    /** Zaehlt die Modi und schreibt jede Minute eine Zusammenfassung ins Log. */
    private static int zaehle(int modus, long jetzt) {
        switch (modus) {
            case AUS -> zAus++;
            case HALTEN -> zHalten++;
            case FREI -> zFrei++;
            default -> zZu++;
        }
        // The first call only starts the one-minute window.
        if (logZeit == 0) logZeit = jetzt;
        else if (jetzt - logZeit > 60_000_000_000L) {
            int verfolgt;
            synchronized (TRACKS) { verfolgt = TRACKS.size(); }
            LOG.info("B7_BEHAELTER_MESH 60s: Bilder*Behaelter im Mesh {} gehalten {} Renderer {} zu {}"
                            + " | ins Mesh {} aus dem Mesh {} Neubauten {} | verfolgt {}",
                    zAus, zHalten, zFrei, zZu, zGebacken, zLoesen, zNeubau, verfolgt);
            zAus = 0;
            zHalten = 0;
            zFrei = 0;
            zZu = 0;
            zNeubau = 0;
            zGebacken = 0;
            zLoesen = 0;
            logZeit = jetzt;
        }
        return modus;
    }

    /** Zwischenspeicher der verschobenen Teile je Teil und Lage. */
    private static final ConcurrentHashMap<Schluessel, Verschoben> LAGEN = new ConcurrentHashMap<>();

    /** Stimmen die Zielwerte mit den Werten der Figur ueberein? */
    private static <B extends BlockEntity> boolean gleich(B be, Teile<B> teile, float[] plan, int anzahl) {
        // Too few baked values never match.
        if (plan.length < anzahl) return false;
        for (int i = 0; i < anzahl; i++)
            if (Math.abs(teile.ziel(be, i) - plan[i]) >= 0.002F) return false;
        return true;
    }

    /** Uebernimmt die Werte der Figur in die sichtbaren Werte. */
    private static void setzePlan(float[] plan, float[] vals) {
        System.arraycopy(vals, 0, plan, 0, Math.min(plan.length, vals.length));
    }

    /** Laesst die Chunk-Sektion des Behaelters neu bauen. */
    static void dirty(BlockEntity be) {
        Minecraft mc = Minecraft.getInstance();
        Level level = be.getLevel();
        // Only block entities of the level the client currently shows get a rebuild.
        if (mc == null || mc.level == null || level == null || level != mc.level) return;
        BlockPos p = be.getBlockPos();
        zNeubau++;
        // A section is 16 blocks on each side. Example: x = -1 gives section -1, x = 17 gives
        // section 1.
        int cx = SectionPos.blockToSectionCoord(p.getX());
        int cy = SectionPos.blockToSectionCoord(p.getY());
        int cz = SectionPos.blockToSectionCoord(p.getZ());
        mc.level.setSectionRangeDirty(cx, cy, cz, cx, cy, cz);
    }

    static @Nullable Pose nurLesen(BlockEntity be) {
        Track t = get(be);
        return t == null ? null : t.pose;
    }

    /** Figur fuer den Bau der Sektion; legt bei Bedarf einen neuen Eintrag an. */
    static <B extends BlockEntity> @Nullable Pose fuerBau(B be, Teile<B> teile, BlockState zustand) {
        if (!aktiv) return null;
        // The figure is built outside the lock. The second lookup keeps a track that another
        // thread inserted in between, and the figure built here is dropped.
        synchronized (TRACKS) {
            Track alt = TRACKS.get(be);
            if (alt != null) return alt.pose;
        }
        int anzahl = teile.anzahl(be);
        float[] vals = new float[anzahl];
        for (int i = 0; i < anzahl; i++) vals[i] = teile.ziel(be, i);
        Pose pose = baue(be, teile, zustand, vals);
        synchronized (TRACKS) {
            Track zaun = TRACKS.get(be); // inzwischen anderswo angelegt
            if (zaun != null) return zaun.pose;
            Track t = new Track();
            t.pose = pose;
            t.want = pose.mitTeilen();
            t.mesh = t.want;
            t.vals = vals;
            t.poseState = zustand;
            // Tracks made during a section build start open, with the figure already counted as in
            // the mesh when it has parts.
            t.lastOpen = true;
            t.settled = pose;
            setzePlan(teile.visual(be), vals);
            TRACKS.put(be, t);
            return pose;
        }
    }

    private static <B extends BlockEntity> Pose baue(B be, Teile<B> teile, BlockState zustand, float[] vals) {
        List<Verschoben> teile2 = new ArrayList<>();
        int[] glow = {0};
        try {
            teile.sammle(be, zustand, vals, (part, guss, durch) -> {
                Verschoben t = verschoben(part, guss, durch);
                teile2.add(t);
                glow[0] |= t.materialFlags();
            });
        } catch (RuntimeException failed) {
            // A failing collector yields an empty figure, never a partial one; nachher treats that
            // as "retry later".
            teile2.clear();
        }
        return new Pose(zustand.getBlock(), List.copyOf(teile2), glow[0], gen);
    }

    private static Verschoben verschoben(BlockStateModelPart teil, Matrix4fc vis, boolean durch) {
        Schluessel key = new Schluessel(teil, vis, durch);
        Verschoben t = LAGEN.get(key);
        if (t == null) {
            // Above 4000 entries the whole cache is dropped, which bounds its size.
            if (LAGEN.size() > 4000) LAGEN.clear(); // gegen Teile in unendlicher Vielfalt
            t = Verschoben.von(teil, vis, durch);
            LAGEN.put(key, t);
        }
        return t;
    }

    private static final class Schluessel {
        final BlockStateModelPart teil;
        final int[] m = new int[16];
        final boolean durch;
        final int hash;

        Schluessel(BlockStateModelPart teil, Matrix4fc vis, boolean durch) {
            this.teil = teil;
            this.durch = durch;
            float[] a = vis.get(new float[16]);
            // The hash uses the part's identity to match the identity comparison in equals.
            int h = System.identityHashCode(teil) * 31 + (durch ? 1 : 0);
            for (int i = 0; i < 16; i++) {
                // Quantized to 1/20000, so 0.5 becomes 10000; matrices within about 0.000025 per
                // entry share one cached part.
                m[i] = Math.round(a[i] * 20000f);
                h = h * 31 + m[i];
            }
            hash = h;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Schluessel s && s.teil == teil && s.durch == durch && Arrays.equals(s.m, m);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }

    private static final Map<BlockStateModelPart, Matrix4f> EINZUEGE = new IdentityHashMap<>();

    /** Matrix, die ein Teil um seine Mitte leicht schrumpft; je Teil zwischengespeichert. */
    public static Matrix4fc einzug(BlockStateModelPart teil) {
        synchronized (EINZUEGE) {
            Matrix4f vis = EINZUEGE.get(teil);
            if (vis != null) return vis;
            float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            boolean leer = true;
            Direction[] seiten = Direction.values();
            // s = -1 takes the quads without a side (null), then those of every side.
            for (int s = -1; s < seiten.length; s++)
                for (BakedQuad q : teil.getQuads(s < 0 ? null : seiten[s])) {
                    for (int c = 0; c < 4; c++) {
                        Vector3fc p = q.position(c);
                        leer = false;
                        lo[0] = Math.min(lo[0], p.x());
                        lo[1] = Math.min(lo[1], p.y());
                        lo[2] = Math.min(lo[2], p.z());
                        hi[0] = Math.max(hi[0], p.x());
                        hi[1] = Math.max(hi[1], p.y());
                        hi[2] = Math.max(hi[2], p.z());
                    }
                }
            // A part without quads gets the identity matrix.
            vis = new Matrix4f();
            if (!leer) {
                float[] s = new float[3];
                float[] mt = new float[3];
                for (int k = 0; k < 3; k++) {
                    float d = hi[k] - lo[k];
                    // zu duenne Teile nicht schrumpfen
                    s[k] = d > 0.006f ? (d - 0.003f) / d : 1f;
                    mt[k] = (hi[k] + lo[k]) * 0.5f;
                }
                vis.translate(mt[0], mt[1], mt[2]).scale(s[0], s[1], s[2]).translate(-mt[0], -mt[1], -mt[2]);
            }
            EINZUEGE.put(teil, vis);
            return vis;
        }
    }

    /** Ist eine VR-Hand nah am Block? */
    private static boolean nah(BlockEntity be, Track t, long jetzt) {
        // Hysteresis: entering takes 0.7 blocks; within NAH_NS of the last nearness 1.2 blocks
        // suffice, and the container stays near for up to 1.5 seconds without any hand.
        boolean eben = t.near != 0 && jetzt - t.near < NAH_NS;
        Vec3[] hand = haende(jetzt);
        if (hand != null) {
            BlockPos p = be.getBlockPos();
            double greif = eben ? NAH_HALT : NAH_EIN;
            for (Vec3 h : hand)
                if (h != null && abstand(h, p) <= greif) {
                    t.near = jetzt;
                    return true;
                }
        }
        return eben;
    }

    private static double abstand(Vec3 v, BlockPos p) {
        // Distance from the point to the unit block box, 0 inside. Example: a hand 1.5 past the
        // block's low x edge, inside in y and z, gives 0.5.
        double dx = Math.max(Math.max(p.getX() - v.x, 0), v.x - (p.getX() + 1));
        double dy = Math.max(Math.max(p.getY() - v.y, 0), v.y - (p.getY() + 1));
        double dz = Math.max(Math.max(p.getZ() - v.z, 0), v.z - (p.getZ() + 1));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** VR-Haende ueber die Vivecraft-API per Reflexion, kurz zwischengespeichert. */
    private static long haendeZeit;
    private static Vec3[] haende;
    private static boolean vrInit;
    private static Object vrApi;
    private static Method vrActive, vrPose, vrMain, vrOff, vrPos;

    private static @Nullable Vec3[] haende(long jetzt) {
        // The hand positions are reused for 4 ms.
        if (jetzt - haendeZeit < 4_000_000L) return haende;
        haendeZeit = jetzt;
        haende = null;
        if (!vrInit) {
            // The lookup is tried only once; if it fails, VR stays off for the session.
            vrInit = true; // nur ein Versuch
            try {
                Class<?> api = Class.forName("org.vivecraft.api.client.VRClientAPI");
                vrApi = api.getMethod("instance").invoke(null);
                vrActive = api.getMethod("isVRActive");
                vrPose = api.getMethod("getPreTickWorldPose");
                // This local Class shadows the Method field vrPose, which was set on the line
                // above.
                Class<?> vrPose = Class.forName("org.vivecraft.api.data.VRPose");
                vrMain = vrPose.getMethod("getMainHand");
                vrOff = vrPose.getMethod("getOffHand");
                vrPos = Class.forName("org.vivecraft.api.data.VRBodyPartData").getMethod("getPos");
            } catch (LinkageError | ReflectiveOperationException scheidet) {
                vrApi = null;
            }
        }
        if (vrApi == null) return null;
        try {
            if (!(boolean) vrActive.invoke(vrApi)) return null;
            Object pose = vrPose.invoke(vrApi);
            if (pose == null) return null;
            Object r = vrMain.invoke(pose);
            Object l = vrOff.invoke(pose);
            haende = new Vec3[]{r == null ? null : (Vec3) vrPos.invoke(r),
                    l == null ? null : (Vec3) vrPos.invoke(l)};
        } catch (RuntimeException | ReflectiveOperationException | LinkageError scheidet) {
            // Any failure while calling disables VR queries until the game restarts.
            vrApi = null;
        }
        return haende;
    }

    private static final Logger LOG = LoggerFactory.getLogger("b7_furniture");

    private Bake() {}
}
