/*
 * Places a display case and hits it in survival, then checks the result. The first test reads the
 * server block state after a single hit. The second uses an empty hand on two points of the case
 * and waits five ticks before hitting. It then counts the broken-glass models drawn in one client
 * frame.
 */
package de.calsator.deko.hit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Decor glass: a display case's glass breaks on a hit, goes dark, and is drawn broken. */
class DecorGlassTest {
    private final Game game = Game.start(Dist.CLIENT);


    @Test
    void hitBreaksTheGlassOfADisplayCaseAndPutsOutItsLight() {
        game.run("tp 8300.5 64 8300.5 0 0", "place b7_decor:display_case 8300 63 8302 up", "mode survival");
        assertTrue(game.run("hit 8300 64 8302").contains("hit: stopped"));
        // Switching back to creative comes before the state read; the hit has already been judged
        // in survival.
        game.run("mode creative");
        BlockState state = game.server.overworld().getBlockState(new BlockPos(8300, 64, 8302));
        assertFalse(state.getValue(GlassProps.INTACT));
        assertEquals(0, state.getLightEmission());
    }

    @Test
    void everyGlassPartOfABrokenCaseIsDrawnBroken() {
        game.run("tp 8310.5 64 8300.5 0 0", "place b7_decor:display_case 8310 63 8302 up", "give minecraft:air",
                "use 8310 64 8302 north 8310.3 64.5 8302.0", "use 8310 64 8302 north 8310.7 64.5 8302.0", "tick 5", "mode survival", "hit 8310 64 8302", "mode creative");
        List<String> out = game.run("frame");
        game.run("closemenu");
        // Exactly two broken-glass model lines are expected at the case's cell, one for each glass
        // part the test name refers to.
        assertEquals(2, out.stream().filter(line -> line.startsWith("model b7_decor:block/display_case_glass_broken at 8310, 64, 8302")).count(), out::toString);
    }
}
