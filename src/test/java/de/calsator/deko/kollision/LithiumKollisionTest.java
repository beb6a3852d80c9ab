package de.calsator.deko.kollision;

import static de.ixvenia.dtcfurniture.test.SelfTestStartTest.start;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With Lithium installed, its collision sweep counts the shapes that reach sideways into the edge and corner cells around the player. */
class LithiumKollisionTest {
    @Test
    void aPlayerLandsOnShapesOverhangingFromAnEdgeOrACornerCell(@TempDir Path dir) throws Exception {
        // A vault door's post reaches 3 px into the cell beside the player's on both sides (an edge
        // cell); a bunker hatch's rim, one block lower than the player's box, too (a corner cell).
        String console = start(dir, "host.ServerMain", "-Dhost.mods=lithium", String.join("\n", "mode survival",
                "setblock 16031 64 16001 b7_furniture:vault_door_single[facing=north,part=0]", "tp 16030.69 65 16000.69", "fall 4",
                "setblock 16041 68 16001 b7_furniture:bunker_hatch_classic[facing=north,part=0]", "tp 16040.69 69.83 16000.69", "fall 4", "stop\n"));
        assertTrue(console.contains("landed on Block{b7_furniture:vault_door_single}, health 20.0 -> 19.0\n"
                + "landed on Block{b7_furniture:bunker_hatch_classic}, health 19.0 -> 18.0"), console);
        assertTrue(console.contains("B7_KOLLISION Lithium-Weg aktiv"), console);
    }
}
