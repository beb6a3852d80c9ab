/*
 * Builds a ceiling lamp under stone at y 66 and switches it off with the lampswitch command aimed
 * at the cell below. Checks that one lamp is reported and that LIT is false.
 */
package de.calsator.deko.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** b7_power's grid switch turns the grid lamps of the lamp family too. */
class LampSwitchTest {
    private final Game game = Game.start(Dist.CLIENT);

    @Test
    void gridSwitchTurnsAGridLampOff() {
        game.run("setblock 8600 66 8600 minecraft:stone");
        game.run("setblock 8600 65 8600 b7_decor:lamp_ceiling_round");
        assertEquals(List.of("lamps switched off: 1"), game.run("lampswitch 8600 64 8600 off"));
        assertFalse(game.server.overworld().getBlockState(new BlockPos(8600, 65, 8600)).getValue(LampBlock.LIT));
    }
}
