/*
 * Checks StorageBlockEntity.clearance, which bounds how far a part may open given the blocks
 * around it. It then drives applyMotion to open up to that bound, close past the reach limit and
 * come back. A clearance of 255 means nothing is in the way, and a solid block in the way drops it
 * below 10.
 */
package de.ixvenia.dtcfurniture.motion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;

import host.Game;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** How far a part may open in the room around it. */
class PartClearanceTest {
    private final Game game = Game.start(Dist.CLIENT);

    /**
     * Runs the placing line and casts the block entity found at the given position, so the line
     * and the position must name the same block.
     */
    private StorageBlockEntity place(String line, int x, int y, int z) {
        game.run(line);
        return (StorageBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(x, y, z));
    }

    @Test
    void obstaclesStopAPartButFloorCoversDoNot() {
        game.run("tp 1400.5 64 1400.5 0 0");
        StorageBlockEntity crate = place("place b7_furniture:oak_crate 1400 63 1402 up", 1400, 64, 1402);
        game.run("setblock 1400 65 1402 minecraft:stone");
        // Stone set on the crate's lid cuts the clearance of part 0.
        assertTrue(crate.clearance(0) < 10, "a block on the lid");
        StorageBlockEntity drawer = place("place b7_furniture:oak_drawer 1402 63 1402 up", 1402, 64, 1402);
        game.run("place b7_furniture:door_mat 1402 63 1401 up");
        // A door mat on the floor in front leaves drawer part 1 fully clear at 255. Stone in that
        // same space then cuts it below 10.
        assertEquals(255, drawer.clearance(1), "a mat in front");
        game.run("setblock 1402 64 1401 minecraft:stone");
        assertTrue(drawer.clearance(1) < 10, "a block in front");
    }

    @Test
    void openingStopsAtTheClearanceAndClosingIsFree() {
        game.run("tp 1410.5 64 1409.5 0 0");
        StorageBlockEntity cabinet = place("place b7_furniture:oak_storage_cabinet 1410 63 1413 up 1410.8 64 1413.5", 1410, 64, 1413);
        // The stone beside the cabinet limits how far part 0 can swing.
        game.run("setblock 1411 64 1412 minecraft:stone");
        // Asking for 255 stops at the clearance, which stays above 100.
        cabinet.applyMotion(game.player, 0, 255, 1f, false);
        assertTrue(cabinet.openness(0) > 100 && cabinet.openness(0) == cabinet.clearance(0), "" + cabinet.openness(0));
        // Closing to 84 makes part 0 unreachable and opening to 85 makes it reachable again, so
        // the reach limit lies between them. Closing to 0 is not held back by clearance.
        cabinet.applyMotion(game.player, 0, 84, -1f, false);
        assertFalse(cabinet.isReachable(0));
        cabinet.applyMotion(game.player, 0, 85, 1f, false);
        assertTrue(cabinet.isReachable(0));
        cabinet.applyMotion(game.player, 0, 0, -1f, false);
        assertEquals(0, cabinet.openness(0));
    }
}
