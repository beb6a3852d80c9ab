/*
 * Tests NativeLoot.pick on hand-made compartment boxes in several facings and turns. It also tests
 * how LootStore keeps searched cells: a cell is reused across sizes, another block id gets a fresh
 * cell, and the store survives a round trip through data storage on disk.
 */
package de.ixvenia.dtcruinwerk.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcruinwerk.Catalog;

import host.Game;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which compartment a click picks, and how the searched compartments are kept and saved. */
class LootRulesTest {
    private final Game game = Game.start(Dist.CLIENT);

    /**
     * sel is the compartment's box in pixels, from one corner to the opposite corner. The
     * remaining constructor values are the same for every compartment here.
     */
    private static Catalog.Compartment comp(String id, double... sel) {
        return new Catalog.Compartment(id, "container.b7_ruins.crate", "", "crate", "lid", 9, sel, null, null);
    }

    /** The picked comp's id for a hit given in pixels of the block at the origin. */
    private static String pick(List<Catalog.Compartment> comps, Direction facing, int turn, double x, double y, double z) {
        // Every hit is given on the north face of the block at the origin, and only the point
        // changes.
        BlockHitResult hit = new BlockHitResult(new Vec3(x / 16, y / 16, z / 16), Direction.NORTH, BlockPos.ZERO, false);
        return NativeLoot.pick(comps, facing, turn, hit, BlockPos.ZERO).id();
    }

    @Test
    void aClickPicksTheSmallestBoxItHitsInTheTurnedFrameOrElseTheNearest() {
        // Two halves of the front 2 pixels, split at x 8.
        List<Catalog.Compartment> halves = List.of(comp("left", 0, 0, 0, 8, 16, 2), comp("right", 8, 0, 0, 16, 16, 2));
        assertEquals("left", pick(halves, Direction.NORTH, 0, 4, 8, 0));
        // Facing south, or north with two quarter turns, the model's left half lies at the world's east.
        assertEquals("right", pick(halves, Direction.SOUTH, 0, 4, 8, 16));
        assertEquals("right", pick(halves, Direction.NORTH, 2, 4, 8, 16));
        // Facing east, a hit at x 16, z 4 maps back to the model's left half.
        assertEquals("left", pick(halves, Direction.EAST, 0, 16, 8, 4));

        List<Catalog.Compartment> nested = List.of(comp("body", 0, 0, 0, 16, 16, 2), comp("knob", 6, 6, 0, 10, 10, 2));
        // The hit at x 10.5 lies half a pixel outside the knob's box yet still picks the knob,
        // while x 11 falls to the enclosing body.
        assertEquals("knob", pick(nested, Direction.NORTH, 0, 10.5, 8, 1));
        assertEquals("body", pick(nested, Direction.NORTH, 0, 11, 8, 1));
        List<Catalog.Compartment> apart = List.of(comp("low", 0, 0, 0, 2, 2, 2), comp("high", 14, 14, 14, 16, 16, 16));
        // The point hits neither box. high is 2 pixels away on each axis and low is 10, so high is
        // the nearest.
        assertEquals("high", pick(apart, Direction.NORTH, 0, 12, 12, 12));
    }

    @Test
    void aCellKeepsItsSlotsWhenResizedAndStartsOverForAnotherBlock() {
        LootStore store = new LootStore();
        BlockPos pos = new BlockPos(3200, 64, 3200);
        // A cell is looked up by position, block id and compartment id, together with a slot
        // count.
        LootStore.Compartment cell = store.compartment(pos, "b7_ruins:wooden_crate", "main", 18);
        cell.filled = true;
        cell.items.setItem(3, new ItemStack(Items.BREAD));
        cell.items.setItem(12, new ItemStack(Items.APPLE));
        // Asking again with 9 slots keeps the filled flag and slot 3. Slot 12 lies beyond the new
        // size.
        LootStore.Compartment smaller = store.compartment(pos, "b7_ruins:wooden_crate", "main", 9);
        assertTrue(smaller.filled);
        assertTrue(smaller.items.getItem(3).is(Items.BREAD));
        // The same cell object comes back for the same key.
        assertSame(smaller, store.compartment(pos, "b7_ruins:wooden_crate", "main", 9));
        // Another block id at the same position gets a new cell that is unfilled and empty.
        LootStore.Compartment other = store.compartment(pos, "b7_ruins:old_crate", "main", 9);
        assertFalse(other.filled);
        assertTrue(other.items.isEmpty());
    }

    @Test
    void searchedCompartmentsAreSavedWithTheLevelAndNotRolledAgain(@TempDir Path directory) {
        game.run("tp 3220.5 64 3220.5 0 0");
        game.run("place b7_ruins:wooden_crate 3220 63 3222 up");
        game.run("give minecraft:air");
        game.run("use 3220 64 3222 north");
        List<String> before = game.run("menu");
        assertTrue(before.stream().anyMatch(line -> line.matches("  \\d: 1 minecraft:bread")), before::toString);
        game.run("closemenu");

        // Saved to disk and read back, as when the world is left and loaded again.
        DimensionDataStorage saved = new DimensionDataStorage(directory);
        // computeIfAbsent makes sure the level has a store to copy into the storage on disk.
        saved.set(LootStore.TYPE, game.server.overworld().getDataStorage().computeIfAbsent(LootStore.TYPE));
        // The store is marked dirty so that saveAll writes it.
        game.server.overworld().getDataStorage().get(LootStore.TYPE).setDirty();
        saved.saveAll();
        // A fresh storage reads the file back, and its store replaces the level's store.
        game.server.overworld().getDataStorage().set(LootStore.TYPE, new DimensionDataStorage(directory).get(LootStore.TYPE));

        game.run("use 3220 64 3222 north");
        // The reopened crate shows exactly the menu from before the save, so nothing is rolled
        // again.
        assertEquals(before, game.run("menu"));
        game.run("closemenu");
    }
}
