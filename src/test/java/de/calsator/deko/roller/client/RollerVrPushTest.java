/*
 * Places a 2x2 roller grille, switches VR on, puts the main hand on the grille's handle height and
 * grips it. It then raises the hand in two steps: at 64.25 the gate stays shut, and at 64.45 it
 * opens. The finally block releases the grip and turns VR off even when an assertion fails.
 */
package de.calsator.deko.roller.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.deko.bunker.BunkerDoorBlockEntity;
import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** A VR hand (Vivecraft and b7_physik) pulls a roller gate open by its handle. */
class RollerVrPushTest {
    private final Game game = Game.start(Dist.CLIENT);


    @Test
    void pullingTheHandleUpOpensTheGate() {
        game.run("tp 10640.5 64 10640.5 0 0", "place b7_furniture:roller_grille_2x2 10640 63 10643 up", "give minecraft:air", "vr on");
        // The gate's block entity is read at x 10639, one block west of the placement click.
        var gate = (BunkerDoorBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(10639, 64, 10643));
        try {
            game.run("hand main 10640.0 64.1 10643.5", "tick", "grip main on");
            assertTrue(game.run("hands").contains("  main hand at 10640.00 64.10 10643.50, closed, holding \"Pull up to open\""));
            // A rise of 0.15 above the grab height is not enough to open the gate; the later rise
            // of 0.35 is.
            game.run("hand main 10640.0 64.25 10643.5", "tick");
            assertFalse(gate.isOpen(), "not pulled far enough");
            game.run("hand main 10640.0 64.45 10643.5", "tick", "tick");
            assertTrue(gate.isOpen());
        } finally {
            game.run("grip main off", "vr off");
        }
    }
}
