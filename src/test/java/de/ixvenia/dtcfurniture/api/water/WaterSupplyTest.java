/*
 * Checks the order in which WaterSupply.query consults its sources. A registered provider that
 * throws is passed over, and a later provider's string answer becomes an Answer. Where no provider
 * answers, the result depends on the host.water property and the water.freeTapWater server
 * setting. The test changes global state, so it restores the config and the property in finally.
 */
package de.ixvenia.dtcfurniture.api.water;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.Config;

import host.Game;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** What a tap is connected to when providers fail or none answers. */
class WaterSupplyTest {
    private final ServerLevel level = Game.start(Dist.CLIENT).server.overworld();

    @Test
    void failingProviderIsSkippedAndFreeTapWaterAnswersLast() {
        WaterSupply.register((world, pos) -> {
            if (pos.getX() == 5700) throw new IllegalStateException("broken provider");
            return null;
        });
        WaterSupply.register((world, pos) -> pos.getX() == 5700 ? "none|x" : null);
        // With an empty host.water, and both registered providers returning null at x 5701, that
        // position reaches the default result.
        System.setProperty("host.water", "");
        try {
            // The first provider throws at x 5700, yet the query still returns the second
            // provider's "none|x" as Kind NONE with the text "x".
            assertEquals(new WaterSupply.Answer(WaterSupply.Kind.NONE, "x"), WaterSupply.query(level, new BlockPos(5700, 64, 5700)));
            assertEquals(WaterSupply.Kind.UNCONNECTED, WaterSupply.query(level, new BlockPos(5701, 64, 5700)).kind());
            // Loading this one setting turns the same unanswered position from UNCONNECTED into
            // CLEAN.
            Config.SERVER_SPEC.load(Map.of("water.freeTapWater", "true"));
            assertEquals(WaterSupply.Kind.CLEAN, WaterSupply.query(level, new BlockPos(5701, 64, 5700)).kind());
        } finally {
            // The registered providers stay registered, but they only answer at x 5700.
            Config.SERVER_SPEC.load(Map.of());
            System.setProperty("host.water", "clean");
        }
    }
}
