package de.ixvenia.dtcfurniture.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A trampoline sends back up whoever lands on it, unless he sneaks. */
class TrampolineBounceTest {
    private final Game game = Game.start(Dist.CLIENT);

    @Test
    void landingOnATrampolineBouncesBackUp() {
        for (String line : List.of("tp 8700.5 64 8700.5 0 0", "place b7_furniture:blue_trampoline 8700 63 8702 up", "tp 8700.5 64.625 8702.5")) game.run(line);
        // Three blocks give a landing speed of 0.69; a living player keeps 0.92 of it and 0.15 more.
        assertEquals("bounced up at 0.79 blocks a tick", game.run("fall 3").get(1));
    }

    @Test
    void sneakingOrStoneGiveNoBounce() {
        for (String line : List.of("tp 8710.5 64 8710.5 0 0", "place b7_furniture:blue_trampoline 8710 63 8712 up", "tp 8710.5 64.625 8712.5", "sneak on")) game.run(line);
        assertEquals(1, game.run("fall 3").size());
        game.run("sneak off");
        game.run("tp 8710.5 64 8710.5");
        assertEquals(1, game.run("fall 3").size());
    }
}
