/*
 * Tracks per block entity, on the client, whether a lid is open and when it last closed or began
 * to fade in, using System.nanoTime. onState picks up changes of a boolean block property and
 * forwards them to Bake. draw is asked when the lid may be drawn; it updates the same record and
 * stores a scale factor that shown applies to distances.
 */
package de.calsator.deko.blink;

import de.calsator.deko.bake.Bake;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** Client-seitige Zeichensicht für Deckel: ein geschlossener Deckel wird noch kurz gezeigt, ein wieder
 *  geöffneter nach einer Verzögerung eingeblendet. */
public final class OpenHandover {
    /** Wie lange ein eben geschlossener Deckel noch gezeichnet wird. */
    public static final long GRACE_NS = 400_000_000L;
    /** Verzögerung vor dem Einblenden; wird innerhalb dieser Frist nach dem Schließen wieder geöffnet,
     *  wird sofort voll gezeigt. */
    public static final long CLAMP_NS = 150_000_000L;
    /** Dauer des Einblendens nach {@link #CLAMP_NS}. */
    public static final long RAMP_NS = 100_000_000L;

    /**
     * Bit pattern of 1.0f widened to long, so the factor slot can hold a float next to the time
     * values.
     */
    private static final long ONE = Float.floatToRawIntBits(1.0f);

    /** blockEntity → {offen (1/0), Nanos des Schließens, Nanos des Einblend-Beginns, Faktor als Float-Bits};
     *  0 = nicht gesetzt. */
    private static final Map<BlockEntity, long[]> STATE = Collections.synchronizedMap(new WeakHashMap<>());

    private OpenHandover() {
    }

    /** Ob der Deckel gezeichnet wird: offen immer, geschlossen noch {@link #GRACE_NS} lang. Setzt dabei den
     *  Faktor für {@link #shown}. */
    public static boolean draw(final boolean offen, final BlockEntity owner) {
        final long now = System.nanoTime();
        long[] st = STATE.get(owner);
        if (st == null) {
            // A first call only records the state. With a close time of 0, a closed lid is not
            // drawn and an open one is at full size.
            st = new long[]{offen ? 1 : 0, 0L, 0L, ONE};
            STATE.put(owner, st);
        } else if ((st[0] == 1) != offen) {
            flip(st, offen, now);
        }
        if (offen) {
            st[3] = factor(st, now);
            return true;
        }
        st[3] = ONE;
        // Example: a lid closed at time t is drawn until t + 400 ms and hidden after that.
        final boolean gewinnt = st[1] != 0L && now - st[1] < GRACE_NS;
        return gewinnt;
    }

    /** Skaliert einen Abstand mit dem aktuellen Einblend-Faktor. */
    public static float shown(final float distance, final BlockEntity owner) {
        final long[] st = STATE.get(owner);
        return st == null ? distance : distance * Float.intBitsToFloat((int) st[3]);
    }

    /** Client-seitig: übernimmt einen Wechsel der Offen-Eigenschaft und meldet ihn an den Bake. */
    public static void onState(final BlockEntity owner, final BlockState before, final BlockState after,
            final BooleanProperty offen) {
        if (before == after || before == null || after == null) return;
        final Level world = owner.getLevel();
        if (world == null || !world.isClientSide()) return;
        if (!before.hasProperty(offen) || !after.hasProperty(offen)) return;
        final boolean vorher = before.getValue(offen);
        final boolean nachher = after.getValue(offen);
        if (vorher == nachher) return;
        final long now = System.nanoTime();
        long[] st = STATE.get(owner);
        if (st == null) {
            // Seeded with the previous value, so that the flip below registers the change with the
            // current time.
            st = new long[]{vorher ? 1 : 0, 0L, 0L, ONE};
            STATE.put(owner, st);
        }
        if ((st[0] == 1) != nachher) {
            flip(st, nachher, now);
        }

        Bake.zustand(owner, nachher);
    }

    private static void flip(final long[] st, final boolean now, final long nanos) {
        st[0] = now ? 1 : 0;
        if (now) {
            // Reopening within 150 ms of closing clears the fade start, so the lid shows at full
            // size at once; otherwise the fade starts now.
            st[2] = st[1] != 0L && nanos - st[1] < CLAMP_NS ? 0L : nanos;
        } else {
            st[1] = nanos;
            st[2] = 0L;
        }
    }

    private static long factor(final long[] st, final long now) {
        final long clampAb = st[2];
        if (clampAb == 0L) return ONE;
        final long seit = now - clampAb;
        // Example: 200 ms after the fade start gives (200 - 150) ms / 100 ms = 0.5. Before 150 ms
        // the factor is 0, and from 250 ms on it is 1. The divisor 1E08F equals RAMP_NS.
        if (seit >= CLAMP_NS + RAMP_NS) return ONE;
        return Float.floatToRawIntBits(seit < CLAMP_NS ? 0.0f : (seit - CLAMP_NS) / 1E08F);
    }
}
