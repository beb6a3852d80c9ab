/*
 * Keeps a server-side record per block entity of the last movement tick and of the tick when a
 * refusal ends. A block counts as still open until both have run out. Callers feed the record
 * through moved and grip. The anyOpenOrWait overloads combine it with the entity's own anyOpen
 * and, while waiting, schedule a block tick for the time that remains.
 */
package de.calsator.deko.blink;

import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Server-seitige Sperre: ein Block gilt nach einer Bewegung oder einer Verweigerung noch eine Weile als
 *  offen; bis dahin wird ein Folge-Tick geplant. */
public final class OpenGuard {
    /** Ticks nach der letzten Bewegung, bis der Block als ruhend gilt. */
    public static final int SETTLE_TICKS = 8;
    /** Ticks, die eine Verweigerung den Block offen hält; zugleich obere Grenze für den Folge-Tick. */
    public static final int HOLD_TICKS = 100;

    /** blockEntity → {Tick der letzten Bewegung, Ende der Verweigerung}; schwach referenziert. */
    private static final Map<BlockEntity, long[]> STATE = Collections.synchronizedMap(new WeakHashMap<>());

    private OpenGuard() {
    }

    /** Merkt sich den Tick der letzten Bewegung (nur serverseitig). */
    public static void moved(final BlockEntity owner) {
        final Level world = owner.getLevel();
        if (world == null || world.isClientSide()) return;
        // Creates the entry on the first movement. A stored tick of 0 is later read as never
        // moved.
        state(owner)[0] = world.getGameTime();
    }

    /** excluded löscht die Verweigerung; sonst setzt ein Spieler sie bis jetzt + {@link #HOLD_TICKS}. */
    public static void grip(final BlockEntity owner, final ServerPlayer grip, final boolean excluded) {
        final Level world = owner.getLevel();
        if (world == null || world.isClientSide()) return;
        if (excluded) {
            // Clearing only touches an existing entry and never creates one.
            final long[] state = STATE.get(owner);
            if (state != null) state[1] = 0;
        } else if (grip != null) {
            // With a null player and excluded set to false, nothing changes.
            state(owner)[1] = world.getGameTime() + HOLD_TICKS;
        }
    }

    /** Offen oder noch in der Wartezeit. */
    public static boolean anyOpenOrWait(FurnitureBlockEntity be) {
        return be.anyOpen() || waiting(be);
    }

    public static boolean anyOpenOrWait(StorageBlockEntity be) {
        return be.anyOpen() || waiting(be);
    }

    public static boolean anyOpenOrWait(MotionBlockEntity be) {
        return be.anyOpen() || waiting(be);
    }

    /** Wartet bis zum späteren Zeitpunkt von (letzte Bewegung + {@link #SETTLE_TICKS}) und Ende der
     *  Verweigerung; plant bis dahin einen Tick, höchstens {@link #HOLD_TICKS} voraus. */
    private static boolean waiting(final BlockEntity owner) {
        final Level world = owner.getLevel();
        if (world == null || world.isClientSide()) return false;
        final long[] state = STATE.get(owner);
        if (state == null) return false;
        final long now = world.getGameTime();
        // Example: a movement at tick 1000 and no refusal give wake 1008, so at tick 1003 a tick
        // is scheduled 5 ahead. A refusal set at tick 1000 gives wake 1100, so the delay is 97.
        final long wake = Math.max(state[0] == 0 ? 0 : state[0] + SETTLE_TICKS, state[1]);
        if (now >= wake) return false;
        world.scheduleTick(owner.getBlockPos(), owner.getBlockState().getBlock(),
                (int) Math.max(1, Math.min(wake - now, HOLD_TICKS)));
        return true;
    }

    /**
     * Get-or-create. A new entry starts as {0, 0}, meaning no movement and no refusal.
     */
    private static long[] state(final BlockEntity be) {
        long[] state = STATE.get(be);
        if (state == null) {
            state = new long[2];
            STATE.put(be, state);
        }
        return state;
    }
}
