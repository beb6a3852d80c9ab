package de.calsator.deko.roller;

import de.calsator.deko.bunker.BunkerDoorKind;
import de.ixvenia.dtcfurniture.macaw.GarageDoorBlock;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Redstone-Freigabe für verschlossene Türen. Der Zustand liegt als zweiter
 * Eintrag in {@code RollerLock.Data.sealed}, um {@link #MERKER_DY} über dem
 * Master versetzt: ohne Eintrag ist Redstone freigegeben, mit Eintrag
 * gesperrt. Aktionen 3/4 schalten die Freigabe, Bit 8 meldet sie im
 * Zustand mit.
 */
public final class B7TuerSchloss {

    public static final int ACT_REDSTONE_AN = 3;   // Redstone freigeben
    public static final int ACT_REDSTONE_AUS = 4;  // Redstone sperren
    /**
     * The bit is ORed onto state 2, so a locked door with redstone allowed reports 10.
     */
    public static final int BIT_REDSTONE = 8;      // Redstone freigegeben

    /** Y-Versatz des Redstone-Merkers gegenüber dem Master. */
    static final int MERKER_DY = 1536;

    /**
     * 6.5 squared is 42.25, compared against the squared distance to the block centre.
     */
    private static final double REICHWEITE_SQ = 6.5 * 6.5;
    /**
     * The class name is held as a string and compared against stack frame class names.
     */
    private static final String TUER = "de.calsator.deko.bunker.BunkerDoorBlockEntity";

    private B7TuerSchloss() {}

    /** Abschließbar sind nur Türen, die nicht per Gedrückthalten bedient werden. */
    public static boolean abschliessbar(BunkerDoorKind k) {
        return !k.holdToOperate();
    }

    /**
     * For example, a master at y = 64 stores its marker under (x, 1600, z).
     */
    static long merker(BlockPos master) {
        return BlockPos.asLong(master.getX(), master.getY() + MERKER_DY, master.getZ());
    }

    /** Redstone freigegeben? Ohne Merker-Eintrag ja. */
    public static boolean redstoneErlaubt(ServerLevel level, BlockPos master) {
        // Doors that were never switched have no entry, so by default they are allowed.
        return !RollerLock.Data.get(level).sealed.contains(merker(master));
    }

    static void setzeRedstone(ServerLevel level, BlockPos master, boolean erlaubt) {
        RollerLock.Data data = RollerLock.Data.get(level);
        long m = merker(master);
        // add and remove report whether the set changed, and the data is marked dirty only then.
        if (erlaubt ? data.sealed.remove(m) : data.sealed.add(m)) data.setDirty();
    }

    /** Eine verschlossene Tür bewegt sich nur, wenn der Aufruf aus der
     *  Redstone-Mechanik der Tür kommt und Redstone freigegeben ist. */
    public static boolean sperrtBewegung(ServerLevel level, BlockPos master) {
        // Unlocked doors always move. A locked door moves only through its own redstone methods,
        // and only when redstone is allowed.
        return RollerLock.isSealed(level, master)
                && !(redstoneAufruf() && redstoneErlaubt(level, master));
    }

    /** Liegt {@code setPowered} oder {@code serverTick} der Bunkertür in den
     *  obersten 16 Frames des Stacks? */
    static boolean redstoneAufruf() {
        // Only the top 16 frames are searched, and method names are matched as strings. Renaming
        // those methods or adding deeper wrappers makes every call count as non-redstone.
        return StackWalker.getInstance().walk(s -> s
                .limit(16)
                .anyMatch(f -> TUER.equals(f.getClassName())
                        && ("setPowered".equals(f.getMethodName())
                        || "serverTick".equals(f.getMethodName()))));
    }

    /** Setzt bei Zustand 2 das Bit {@link #BIT_REDSTONE}, wenn Redstone freigegeben ist. */
    static int zustand(ServerLevel level, RollerLock.Target t, int realZustand) {
        // && binds tighter than ?:, so only state 2 can gain the bit. Every other state is
        // returned unchanged.
        return realZustand == 2
                && redstoneErlaubt(level, t.master()) ? realZustand | BIT_REDSTONE : realZustand;
    }

    /**
     * Aktion 3/4: setzt die Redstone-Freigabe, wenn der Spieler in Reichweite
     * und berechtigt ist und die Tür verschlossen ist; danach wird der
     * Zustand wie bei Aktion 0 abgefragt.
     *
     * @return {@code false}, wenn die Aktion weder 3 noch 4 ist.
     */
    public static boolean vorAnfrage(ServerPlayer sp, RollerLock.LockRequest pkt) {
        int act = pkt.action();
        if (act != ACT_REDSTONE_AN && act != ACT_REDSTONE_AUS) return false;
        // Out of range, unauthorized or unlocked still falls through to the action-0 request
        // below.
        if (sp.level() instanceof ServerLevel level
                && sp.distanceToSqr(Vec3.atCenterOf(pkt.pos())) <= REICHWEITE_SQ) {
            RollerLock.Target t = RollerLock.resolve(level, pkt.pos());
            if (t != null && RollerLock.isAuthorized(sp, level, t) && RollerLock.isSealed(level, t.master())) {
                boolean an = act == ACT_REDSTONE_AN;
                setzeRedstone(level, t.master(), an);
                // Pitch 1.3 when allowing and 0.9 when blocking, so the two can be told apart by
                // ear.
                level.playSound(null, t.master(), SoundEvents.LEVER_CLICK, SoundSource.BLOCKS,
                        0.8F, an ? 1.3F : 0.9F);
            }
        }
        RollerLock.handle(sp, new RollerLock.LockRequest(pkt.pos(), 0));
        return true;
    }

    /** Neuer Besitzer: Verschluss und Redstone-Merker werden gelöscht. */
    public static void besitzerNeu(ServerLevel level, BlockPos pos, UUID neuer) {
        RollerLock.Data data = RollerLock.Data.get(level);
        // The non-short-circuit | runs both removals. With || the marker would stay whenever the
        // lock entry was removed.
        if (data.sealed.remove(pos.asLong()) | data.sealed.remove(merker(pos))) data.setDirty();
        RollerLock.setOwner(level, pos, neuer);
    }

    /**
     * {@code true}, wenn ein Signalwechsel an einem Garagentor blockiert
     * werden soll: der Master ist verschlossen und Redstone nicht freigegeben.
     */
    public static boolean vorGarageNachbar(BlockState gangwayState, Level level, BlockPos garagePos) {
        if (!(level instanceof ServerLevel sl)
                || !(gangwayState.getBlock() instanceof GarageDoorBlock)) return false;
        // If the neighbour signal already matches POWERED, nothing changes and nothing needs
        // blocking.
        if (!gangwayState.hasProperty(BlockStateProperties.POWERED)
                || sl.hasNeighborSignal(garagePos)
                        == (boolean) gangwayState.getValue(BlockStateProperties.POWERED)) return false;
        var cells = GarageDoorBlock.cells(sl, garagePos, gangwayState);
        // No cells means there is no master to check, so nothing is blocked.
        if (cells.isEmpty()) return false;
        BlockPos master = RollerLock.garageMaster(cells);
        return RollerLock.isSealed(sl, master) && !redstoneErlaubt(sl, master);
    }
}
