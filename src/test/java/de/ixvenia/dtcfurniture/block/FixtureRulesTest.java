/*
 * Drives a running game through text commands to check the sink, toilet and bath rules. It covers
 * the tap's overlay messages when the supply is missing or closed, and that only a click inside
 * the sink's drain box empties it. It also checks that a bath needs a free block for its second
 * half and drains from either half. Water is read back through FixtureBlockEntity.amount.
 * withSupply sets host.water only while its own lines run.
 */
package de.ixvenia.dtcfurniture.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.blockentity.FixtureBlockEntity;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** The rules of taps, drains, flushes and bath halves. */
class FixtureRulesTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    /**
     * Casts whatever block entity stands there, so call it only at a position where a fixture was
     * placed.
     */
    private int amount(int x, int y, int z) {
        return ((FixtureBlockEntity) level.getBlockEntity(new BlockPos(x, y, z))).amount();
    }

    /** Runs the lines while the host's provider answers {@code answer}. */
    private List<String> withSupply(String answer, String... lines) {
        System.setProperty("host.water", answer);
        try {
            return game.run(lines);
        } finally {
            // Resetting in finally keeps a failing line from leaving a dry or closed supply for
            // later tests.
            System.setProperty("host.water", "clean");
        }
    }

    @Test
    void dryTapAndToiletSayWhy() {
        game.run("tp 5500.5 64 5500.5 0 0", "place b7_furniture:oak_kitchen_sink 5500 63 5502 up",
                "place b7_furniture:white_toilet 5502 63 5502 up", "give minecraft:air");
        // The "none" and "closed" answers give two different overlay messages, and neither puts
        // water in the sink.
        assertTrue(withSupply("none", "use 5500 64 5502").contains("[overlay] No water supply here"));
        assertTrue(withSupply("closed", "use 5500 64 5502").contains("[overlay] The tap is not connected"));
        assertEquals(0, amount(5500, 64, 5502));
        // An empty cistern: a dry click, no refill.
        List<String> out = withSupply("none", "use 5502 64 5502 north 5502.25 64.875 5502.875");
        assertTrue(out.containsAll(List.of("[overlay] No water supply to refill the cistern", "[overlay] The cistern is empty")), out::toString);
    }

    @Test
    void onlyAClickInsideTheDrainBoxDrains() {
        // The first bare use with a clean supply fills the sink, so the next use on the rim finds
        // it full at 4000.
        game.run("tp 5510.5 64 5510.5 0 0", "place b7_furniture:oak_kitchen_sink 5510 63 5512 up", "give minecraft:air", "use 5510 64 5512");
        // On the rim at 16 px the click goes to the tap; 13.25 px is the box's top with its margin.
        assertTrue(game.run("use 5510 64 5512").contains("[overlay] Already full"));
        assertEquals(4000, amount(5510, 64, 5512));
        // The hit height 0.828 block × 16 ≈ 13.25 px lands on the drain box's top, so this click
        // drains the sink instead of running the tap.
        game.run("use 5510 64 5512 up 5510.5 64.828 5512.5");
        assertEquals(0, amount(5510, 64, 5512));
    }

    @Test
    void bathNeedsRoomForItsHeadAndDrainsFromEitherHalf() {
        // The stone stands where this bath's second half would go, so the placement must leave the
        // clicked block empty.
        game.run("tp 5520.5 64 5520.5 0 0", "setblock 5520 64 5523 minecraft:stone", "place b7_furniture:white_bath 5520 63 5522 up");
        assertTrue(level.getBlockState(new BlockPos(5520, 64, 5522)).isAir(), "no room for the head");
        game.run("place b7_furniture:white_bath 5522 63 5522 up", "give minecraft:air", "use 5522 64 5522");
        // The water is kept in the half at z 5523, not in the clicked block at z 5522; one use
        // fills it to 8000.
        assertEquals(8000, amount(5522, 64, 5523));
        // The bottom's drain (drain_foot 11 2 6 - 14 4 10) turned to the south lies at x 2 - 5 px.
        game.run("use 5522 64 5522 up 5522.22 64.19 5522.5");
        assertEquals(0, amount(5522, 64, 5523));
        // The fill property of the block state follows the drained amount.
        assertTrue(level.getBlockState(new BlockPos(5522, 64, 5523)).toString().contains("fill=0"));
    }
}
