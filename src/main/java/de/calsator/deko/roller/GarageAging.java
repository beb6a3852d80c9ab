/*
 * Picks a fixed aging outcome for a bunker door from its master position and applies it to the
 * world. decide hashes the position into three draws in [0, 1) via unit and chooses open, jammed,
 * dented or intact; apply runs it for the door kind. Because only the position feeds the hash, the
 * same master always ages the same way.
 */
package de.calsator.deko.roller;

import com.mojang.logging.LogUtils;

import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.BunkerDoorBlockEntity;
import de.calsator.deko.bunker.BunkerDoorKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * Alterung von Bunkertoren: zufällig, aber je Master-Position fest. Ein Tor
 * bleibt offen, wird verbeult ({@code dent} 1–3) und/oder klemmt
 * ({@code jam}); bei Klemmen bleiben die Zellen unterhalb der Klemmhöhe
 * offen.
 */
public final class GarageAging {

    private static final Logger LOG = LogUtils.getLogger();

    /** Abschaltbar per {@code -Db7.garage.aging=false}. */
    public static final boolean ON = !"false"
            .equalsIgnoreCase(System.getProperty("b7.garage.aging", "true"));

    public record Decision(boolean open, int jam, int dent) {
        /** Kurzname für das Log. */
        public String name() {
            return open ? "open" : jam > 0 ? "jam" + jam + (dent > 0 ? "d" + dent : "") : dent > 0 ? "dent" + dent : "closed";
        }
    }

    private GarageAging() {}

    /** SplitMix64-Mischung, abgebildet auf [0, 1). */
    static double unit(long k) {
        k += 0x9E3779B97F4A7C15L;
        k = (k ^ (k >>> 30)) * 0xBF58476D1CE4E5B9L;
        k = (k ^ (k >>> 27)) * 0x94D049BB133111EBL;
        k ^= k >>> 31;
        // The top 53 bits times 2^-53 give a double from 0 up to, but never reaching, 1.0.
        return (k >>> 11) * 0x1.0p-53;
    }

    /** Alterung aus dem Positions-Seed; Tore mit Öffnungshöhe ≤ 1 bleiben offen. */
    public static Decision decide(int openHeight, long posSeed) {
        // Three different XOR constants turn one seed into three separate draws.
        double g1 = unit(posSeed ^ 0x1111L), g2 = unit(posSeed ^ 0x2222L), g3 = unit(posSeed ^ 0x3333L);
        if (openHeight <= 1) return new Decision(true, 0, 0);
        int jam = g1 < 0.45 ? 1 : 0;
        double bias = 0.5;
        // bias is fixed at 0.5, so the shift term is zero and d equals g3. For example, g3 = 0.6
        // gives dent 2.
        double d = g3 + 0.3 * (bias - 0.5);
        int dent = d < 0.40 ? 1 : d < 0.75 ? 2 : 3;
        // A jam draw (g1 < 0.45) still leaves the door open 78% of the time. Otherwise it jams at
        // height 1, and a dent is added only when g3 is at least 0.7.
        if (jam != 0) return g2 < 0.78 ? new Decision(true, 0, 0) : new Decision(false, 1, g3 < 0.7 ? 0 : dent);
        // With bias 0.5, pClosed is 0.18 and pDent is 0.30. So g2 below 0.18 jams, below 0.48 only
        // dents, and anything else stays closed and intact.
        double pClosed = 0.12 + 0.12 * bias, pDent = 0.20 + 0.20 * bias;
        if (g2 < pClosed) return new Decision(false, 1, g3 < 0.7 ? 0 : dent);
        if (g2 < pClosed + pDent) return new Decision(false, 0, dent);
        return new Decision(false, 0, 0);
    }

    public static void apply(ServerLevel level, BlockPos master, BlockState masterState,
                             BunkerDoorBlockEntity be) {
        if (!ON || !(masterState.getBlock() instanceof BunkerDoorBlock b)) return;
        BunkerDoorKind k = b.kind();
        Decision dec = decide(k.openingHeight(), master.asLong());
        Direction facing = masterState.getValue(BunkerDoorBlock.FACING);
        if (dec.open()) {
            be.setOpenAtRest();
            b.setOpenState(level, master, facing, true);
        } else {
            if (dec.dent() > 0) {
                be.setAgedDamage(dec.dent());
                // The dent is coupled to hit points only when the core is loaded, and
                // markHpCoupled records that this happened.
                if (BunkerDoorBlockEntity.coreLoaded()) {
                    RollerCoreBridge.coupleAgedDamage(level, master, dec.dent());
                    be.markHpCoupled();
                }
            }
            if (dec.jam() > 0) {
                be.setJam(dec.jam());
                for (int i = 0; i < k.partCount(); i++) {
                    // Cells whose entry at index 1 is at or above the jam value are skipped. With
                    // jam 1, only entries with 0 there are opened.
                    if (k.cells().get(i)[1] >= dec.jam()) continue;
                    BlockPos cell = b.cellPos(master, facing, i);
                    BlockState cs = level.getBlockState(cell);
                    if (cs.is(b) && !cs.getValue(BunkerDoorBlock.OPEN)) {
                        // Clients are updated, but neighbours are not notified
                        // and shape updates are skipped.
                        level.setBlock(cell, cs.setValue(BunkerDoorBlock.OPEN, true), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
        }
        LOG.info("B7GA aged {} master={} facing={} state={}", k.id(),
                master.toShortString(), facing.getSerializedName(), dec.name());
    }
}
