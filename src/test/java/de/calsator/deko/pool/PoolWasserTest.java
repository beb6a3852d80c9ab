/*
 * Puts water over white concrete and more water beside it without that floor. It then expects the
 * client water colour of the pool cell to appear before a different colour for the other cell in
 * the collected show output.
 */
package de.calsator.deko.pool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Water over a pool floor is drawn green; elsewhere it keeps the biome's colour. */
class PoolWasserTest {
    private final Game game = Game.start(Dist.CLIENT);

    @Test
    void waterOverAPoolFloorIsTintedGreen() {
        List<String> out = new ArrayList<>();
        for (String line : List.of("tp 8400.5 64 8398.5 0 0", "setblock 8400 63 8400 minecraft:white_concrete", "setblock 8400 64 8400 minecraft:water",
                "setblock 8402 64 8400 minecraft:water", "show 8400 64 8400", "show 8402 64 8400")) out.addAll(game.run(line));
        int pool = out.indexOf("client water colour FF4E7F2F"), stone = out.indexOf("client water colour FF3366CC");
        assertTrue(pool >= 0 && stone > pool, out::toString);
    }
}
