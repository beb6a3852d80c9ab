/*
 * Checks three client features through a Game client: item tooltips, the frame lines that the
 * bunker-door and roller renderers draw, and the E hold on the trader gate. The hold is checked
 * through the HUD ring, the gate's block entity and the inventory screen.
 */
package de.calsator.deko.bunker.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.deko.bunker.BunkerDoorBlockEntity;
import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The doors' client jobs: tooltips, the door renderers, and holding the trader gate, through the stand-in client. */
class DoorsClientJobsTest {
    private final Game game = Game.start(Dist.CLIENT);


    @Test
    void tooltipsTellSizeUseAndTheHoldKey() {
        // The three tooltips come back as one list, so containsAll looks across all three items at
        // once.
        List<String> out = game.run("tooltip b7_furniture:trader_gate", "tooltip b7_furniture:roller_grille_2x2", "tooltip b7_furniture:garage_roller_white_3x2");
        assertTrue(out.containsAll(List.of("  8 x 3 x 1 blocks", "  Hold [E] to open or close", "  2 wide, opening 2 high (2 x 3 x 1 blocks)",
                "  Placed gates are yours to lock")), out::toString);
        // The lock line appears exactly once across the three tooltips.
        assertEquals(1, out.stream().filter(line -> line.equals("  Placed gates are yours to lock")).count(), "garage rollers have no lock line");
    }

    @Test
    void renderersMoveTheDoorPartsAndLightTheStatus() {
        // A single bunker door and a 1x2 roller are placed side by side so that one frame shows
        // both.
        game.run("tp 10400.5 64 10400.5 0 0", "place b7_furniture:bunker_door_modern_single 10400 63 10403 up",
                "place b7_furniture:roller_grille_1x2 10402 63 10403 up", "give minecraft:air");
        List<String> closed = game.run("frame");
        // While the door is closed it draws in the eyes layer with its closed status tint, at the
        // master cell 10399.
        assertTrue(closed.contains("entity model BunkerDoorModel eyes b7_furniture:textures/entity/bunker/bunker_door_modern_single.png"
                + " at 10399, 64, 10403, tint FFFF4632"), closed::toString);
        game.run("use 10400 64 10403 north", "use 10402 64 10403 north", "tick 70");
        List<String> open = game.run("frame");
        // Once open, the leaf has slid 14 along x and both pins have risen 1.6.
        assertTrue(open.contains("entity model BunkerDoorModel entity_cutout b7_furniture:textures/entity/bunker/bunker_door_modern_single.png"
                + " at 10399, 64, 10403, tint FFFFFFFF: leaf x+14.0, leaf/pin0 y+1.6, leaf/pin1 y+1.6"), open::toString);
        // The two top slats sit at 32.5, and each slat below sits 3.5 lower (32.5, 29.0 and so on
        // down to 11.5); the key part is turned 90 about z.
        assertTrue(open.stream().anyMatch(line -> line.startsWith("entity model RollerGrilleModel entity_cutout b7_furniture:textures/entity/roller/roller_grille_1x2_")
                && line.endsWith("at 10402, 64, 10403, tint FFFFFFFF: r0 y+32.5, r0/key zRot+90.0, r1 y+32.5, r2 y+29.0, r3 y+25.5, r4 y+22.0, r5 y+18.5, r6 y+15.0, r7 y+11.5")), open::toString);
        // The status tint changes once the door is open.
        assertTrue(open.stream().anyMatch(line -> line.endsWith("at 10399, 64, 10403, tint FF50FF6E")), "green once open");
    }

    @Test
    void holdingTheHoldKeyOnTheTraderGateShowsTheRingAndMovesTheGate() {
        // The final tick lets the client see the placed gate before E is pressed.
        game.run("tp 10420.5 64 10420.5 0 0", "place b7_furniture:trader_gate 10420 63 10423 up", "give minecraft:air", "tick");
        var gate = (BunkerDoorBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(10420, 64, 10423));
        // E is released after 30 ticks, before the hold completes, and the gate does not move.
        game.run("press e", "tick 30", "release e", "tick 40");
        assertFalse(gate.isOpen(), "let go halfway");
        List<String> out = game.run("press e", "tick 29", "hud");
        // After 29 ticks of holding, the ring reads 50%.
        assertEquals(List.of("hud 1 texts", "  b7_furniture:gate_hold: (E) ring 50%"), out, "the ring replaces the crosshair, and no inventory opens");
        game.run("tick 30", "release e");
        assertTrue(gate.isOpen());
        // Facing away from the gate, E is not taken by the hold and opens the inventory as usual.
        assertTrue(game.run("look 180 0", "press e", "release e").contains("[screen] opened InventoryScreen \"Inventory\""));
        // Closes the inventory screen opened above.
        game.run("close");
    }
}
