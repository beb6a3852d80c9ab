/*
 * Scans a box around the eye position for blocks that FrachtKisten.sorte recognises as crates, and
 * turns up to two of them into SurvivorSense hits. Every loaded block in a 25 by 13 by 25 box is
 * checked. Found positions are sorted by squared distance from the eyes to each block centre, and
 * the nearest are taken under a spacing rule that keeps the second hit away from the first.
 */
package de.calsator.deko.fracht;

import com.dtc.survival.network.SurvivorSenseResultPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Sucht Frachtkisten in der Umgebung und liefert sie als Survivor-Sense-Treffer.
 */
public final class FrachtScan {

    /** Suchradius horizontal / vertikal. */
    static final int R = 12;
    static final int H = 6;

    /** Hoechstens zwei Treffer. */
    static final int MAX = 2;

    private FrachtScan() {}

    /** Die naechsten Frachtkisten im Radius, nah zuerst. */
    public static List<SurvivorSenseResultPayload.Hit> treffer(final ServerLevel level,
                                                               final Vec3 augen) {
        BlockPos mitte = BlockPos.containing(augen);
        List<BlockPos> funde = new ArrayList<>();
        // One mutable position is reused for all lookups; each find is copied with immutable().
        BlockPos.MutableBlockPos nachher = new BlockPos.MutableBlockPos();
        for (int y = -H; y <= H; y++) {
            for (int x = -R; x <= R; x++) {
                for (int z = -R; z <= R; z++) {
                    nachher.set(mitte.getX() + x, mitte.getY() + y, mitte.getZ() + z);
                    // Unloaded positions are skipped, not loaded.
                    if (!level.isLoaded(nachher)) continue;
                    BlockState state = level.getBlockState(nachher);
                    if (!FrachtKisten.sorte(state.getBlock()).isEmpty()) {
                        funde.add(nachher.immutable());
                    }
                }
            }
        }
        // Compares block centres, so a crate straight in front of the eyes sorts ahead of one at a
        // diagonal with equal integer offset.
        funde.sort((p1, p2) -> Double.compare(
                Vec3.atCenterOf(p1).distanceToSqr(augen),
                Vec3.atCenterOf(p2).distanceToSqr(augen)));
        List<SurvivorSenseResultPayload.Hit> treffer = new ArrayList<>();
        for (BlockPos pos : funde) {
            if (treffer.size() >= MAX) break;
            // Ein weiterer Treffer braucht mindestens Manhattan-Abstand 4 zum ersten.
            if (!treffer.isEmpty()) {
                // Rebuilt from the first hit's centred coordinates; containing floors x + 0.5 back
                // to the block.
                BlockPos erster = BlockPos.containing(
                        treffer.get(0).x(),
                        treffer.get(0).y(),
                        treffer.get(0).z());
                // Example: first at (0,0,0); a candidate at (2,1,0) has distance 3 and is skipped,
                // while (2,1,1) at 4 is accepted.
                if (pos.distManhattan(erster) < 4) continue;
            }
            Identifier id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
            // A hit at the block centre carrying the block id, the flag true and the translation
            // key block.namespace.path.
            treffer.add(new SurvivorSenseResultPayload.Hit(
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    id.toString(), true,
                    Optional.of(Component.translatable("block." + id.getNamespace()
                            + "." + id.getPath()))));
        }
        return treffer;
    }
}
