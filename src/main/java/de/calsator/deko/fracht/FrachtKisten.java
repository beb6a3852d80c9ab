/*
 * Turns a removed frachtkiste_ block into cartons one server tick later. The removal hook calls
 * entfernt, which resolves the block's sort through the SORTE cache and queues the level, position
 * and sort in OFFEN. The constructor registers tick on the server tick Post event; tick drains
 * that queue under its lock and hands each entry to aufbrechen. aufbrechen places the matching
 * frachtkarton_ at the old spot and one or two more on horizontal neighbours through setzen, which
 * only fills air above a sturdy top face. The public counters kisten and kartons accumulate over
 * all levels.
 */
package de.calsator.deko.fracht;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Frachtkisten: wird ein {@code frachtkiste_{sorte}}-Block entfernt, bricht er
 * beim naechsten Server-Tick auf. An seiner Stelle entsteht der passende
 * {@code frachtkarton_{sorte}}, dazu ein bis zwei weitere Kartons auf freien
 * Nachbarfeldern. Ersetzt wird nur, was noch Luft ist.
 */
@Mod("b7_decor")
public final class FrachtKisten {

    static final Logger LOG = LoggerFactory.getLogger("B7FRACHT");

    /** Namensschema der Kisten-Bausteine: frachtkiste_{sorte} / frachtkarton_{sorte}. */
    static final String KISTE = "frachtkiste_";
    static final String KARTON = "frachtkarton_";

    /**
     * Cache from block to its sort. Non-crate blocks are stored with the empty string, so the
     * registry lookup runs once per block.
     */
    private static final Map<Block, String> SORTE = new ConcurrentHashMap<>();
    /**
     * Filled by entfernt and drained by tick. Both accesses go through synchronized (OFFEN), since
     * ArrayList has no locking of its own.
     */
    private static final List<Offen> OFFEN = new ArrayList<>();

    /** Aufgebrochene Kisten / daraus gelegte Kartons. */
    public static long kisten, kartons;

    /**
     * One pending break: the level it happened in, an immutable position and a non-empty sort.
     */
    record Offen(ServerLevel level, BlockPos pos, String sorte) {}

    public FrachtKisten(final IEventBus modEventBus) {
        // Queued crates are broken open at the end of every server tick.
        Bruecke.addListener(NeoForge.EVENT_BUS, FrachtKisten::tick, ServerTickEvent.Post.class);
    }

    /** Sorte einer Frachtkiste, oder leer, wenn der Block keine ist. */
    static String sorte(final Block block) {
        String s = SORTE.get(block);
        // The get and the put are separate calls, so two threads may both compute a value; they
        // compute the same result, so either write is fine.
        if (s == null) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // Example: b7_decor:frachtkiste_holz yields holz; b7_decor:frachtkarton_holz or any
            // block in another namespace yields the empty string.
            s = id != null && "b7_decor".equals(id.getNamespace())
                    && id.getPath().startsWith(KISTE)
                    ? id.getPath().substring(KISTE.length()) : "";
            SORTE.put(block, s);
        }
        return s;
    }

    /**
     * Aufgerufen, wenn ein Block entfernt wurde; merkt Frachtkisten zum
     * Aufbrechen im naechsten Server-Tick vor.
     */
    public static void entfernt(final BlockState state, final ServerLevel level,
                                final BlockPos pos, final boolean position) {
        // If the position flag is true, the removal is ignored and nothing is queued.
        if (position) return;
        String sorte = sorte(state.getBlock());
        // Non-crate blocks return here, so only crates take the lock.
        if (sorte.isEmpty()) return;
        synchronized (OFFEN) {
            // immutable() pins a possibly mutable position before it outlives this call.
            OFFEN.add(new Offen(level, pos.immutable(), sorte));
        }
    }

    static void tick(final ServerTickEvent.Post event) {
        List<Offen> faellig;
        synchronized (OFFEN) {
            // A snapshot is taken and the queue cleared under the lock. Crates queued while this
            // batch runs wait for the next tick, and aufbrechen runs without holding the lock.
            if (OFFEN.isEmpty()) return;
            faellig = new ArrayList<>(OFFEN);
            OFFEN.clear();
        }
        for (Offen offen : faellig) {
            try {
                // A failure in one crate is only logged, and the rest of the batch still runs.
                aufbrechen(offen);
            } catch (final RuntimeException ex) {
                LOG.warn("B7FRACHT Kisten-Inhalt bei {} nicht gesetzt: {}", offen.pos(), ex.toString());
            }
        }
    }

    static void aufbrechen(final Offen offen) {
        ServerLevel level = offen.level();
        BlockPos pos = offen.pos();
        // Stops if the chunk is unloaded or the former crate spot is no longer air, for example
        // because something was placed there before this tick.
        if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir()) return;
        Block karton = BuiltInRegistries.BLOCK
                .getValue(Identifier.fromNamespaceAndPath("b7_decor", KARTON + offen.sorte()));
        // Both null and air count as no matching frachtkarton_{sorte}; the crate is then neither
        // counted nor replaced.
        if (karton == null || karton == Blocks.AIR) return;

        RandomSource zufall = level.getRandom();
        // The crate is counted even if none of the cartons can be placed.
        kisten++;
        int gesetzt = 0;
        // Karton an der Stelle der Kiste.
        if (setzen(level, pos, karton, zufall)) gesetzt++;
        // Ein bis zwei weitere Kartons auf zufaelligen Nachbarfeldern.
        int beutel = 1 + zufall.nextInt(2);
        List<net.minecraft.core.Direction> front = new ArrayList<>(List.of(
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST,
                net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST));
        // Shuffled with a Random seeded from the level random. A direction where setzen fails does
        // not use up beutel, so later directions still get a chance.
        Collections.shuffle(front, new Random(zufall.nextLong()));
        for (net.minecraft.core.Direction dir : front) {
            // Example: beutel 2 with north blocked and east and south free places cartons east and
            // south, then stops before west.
            if (beutel <= 0) break;
            if (setzen(level, pos.relative(dir), karton, zufall)) {
                gesetzt++;
                beutel--;
            }
        }
        // gesetzt includes the centre carton, so it ranges from 0 to 3 per crate.
        kartons += gesetzt;
        // Pitch varies from 0.9 to 1.1. The sound plays even when no carton was placed.
        level.playSound(null, pos, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
                SoundSource.BLOCKS, 0.7F, 0.9F + zufall.nextFloat() * 0.2F);
        LOG.info("B7FRACHT Frachtkiste ({}) bei {} aufgebrochen: {} Kartons",
                offen.sorte(), pos.toShortString(), gesetzt);
    }

    /** Nur echte Luecken fuellen, auf tragfaehiger Stuetze, mit Zufallsausrichtung. */
    static boolean setzen(final ServerLevel level, final BlockPos pos,
                          final Block block, final RandomSource zufall) {
        if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir()) return false;
        // Needs a sturdy upward face on the block below, so nothing is placed over air or partial
        // tops.
        if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(),
                net.minecraft.core.Direction.UP)) return false;
        BlockState zustand = block.defaultBlockState();
        if (zustand.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            // Values 0 to 3 of from2DDataValue give one of the four horizontal facings.
            zustand = zustand.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    net.minecraft.core.Direction.from2DDataValue(zufall.nextInt(4)));
        }
        // UPDATE_ALL updates neighbours and sends the change to clients.
        return level.setBlock(pos, zustand, Block.UPDATE_ALL);
    }

}
