package de.calsator.deko.bunker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The crosshair finds an open bunker door by the part of its leaf that swings into the next cell. */
class BunkerDoorPickTest {
    private final Game game = Game.start(Dist.CLIENT);

    @Test
    void aimingAtTheSwungOutLeafPicksTheDoor() {
        for (String line : List.of("tp 8500.5 64 8500.5 0 0", "place b7_furniture:bunker_door_classic_single 8500 63 8503 up",
                "give minecraft:air", "use 8500 64 8503 north", "tick 80", "tp 8499.5 64 8507.5 180 0")) game.run(line);
        List<String> out = game.run("aim 8499.5 65.6 8504.2");
        assertTrue(out.getFirst().startsWith("aiming at 8500, 65, 8503 south"), out::toString);
    }
}
