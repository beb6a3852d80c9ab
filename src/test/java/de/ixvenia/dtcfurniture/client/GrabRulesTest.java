package de.ixvenia.dtcfurniture.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.furniture.port263.NativeMouse;
import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** The rules grabbing rests on: how far a part may go, gliding, click versus drag, and which button grabs. */
class GrabRulesTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    private int openness(int x, int z, int part) {
        return ((StorageBlockEntity) level.getBlockEntity(new BlockPos(x, 64, z))).openness(part);
    }

    /** A drawer three blocks south of the player, its front (north) aimed at the upper drawer. */
    private void drawerAhead(int x, int z) {
        game.run("tp " + x + ".5 64 " + (z - 3) + ".5 0 0", "place b7_furniture:oak_drawer " + x + " 63 " + z + " up", "give minecraft:air",
                "aim " + x + ".5 64.75 " + z + ".0");
    }

    @Test
    void aDrawerStopsAtItsFullTravelAndAtWhatStandsInFront() {
        drawerAhead(9200, 9203);
        game.run("mouse press right", "mouse move 0 40 4", "mouse hold 4", "mouse release right", "mouse hold 2");
        assertEquals(255, openness(9200, 9203, 0));
        // A fence post right in front leaves the drawer hardly any room, however far the mouse moves.
        drawerAhead(9210, 9203);
        game.run("setblock 9210 64 9202 minecraft:oak_fence", "aim 9210.2 64.75 9203.0", "mouse press right", "mouse move 0 12 4");
        int blocked = openness(9210, 9203, 0);
        assertTrue(blocked < 20, "openness " + blocked);
        game.run("mouse release right", "mouse hold 2", "closemenu");
        assertEquals(blocked, openness(9210, 9203, 0));
    }

    @Test
    void aDrawerThrownShutGlidesToClosed() {
        drawerAhead(9220, 9203);
        game.run("mouse press right", "mouse move 0 6 4", "mouse hold 4", "mouse release right", "mouse hold 2");
        assertTrue(openness(9220, 9203, 0) > 100);
        game.run("aim 9220.5 64.75 9203.0", "mouse press right", "mouse move 0 -4 2", "mouse release right", "sounds");
        assertTrue(openness(9220, 9203, 0) > 0);
        // It slides on by itself and slams shut at full speed.
        game.run("mouse hold 10");
        assertEquals(0, openness(9220, 9203, 0));
        assertTrue(game.run("sounds").contains("  b7_furniture:drawer_slam at 9220, 64, 9203, volume 1.00"));
        assertTrue(level.getBlockState(new BlockPos(9220, 64, 9203)).toString().contains("open=false"));
    }

    @Test
    void aTinyMoveStaysAClick() {
        drawerAhead(9230, 9203);
        List<String> out = game.run("mouse press right", "mouse move 0 0.1 2", "mouse release right", "tick 1");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[menu] opened")), out.toString());
        assertEquals(255, openness(9230, 9203, 0));
        game.run("closemenu");
    }

    @Test
    void onlyTheUseButtonGrabs() {
        drawerAhead(9240, 9203);
        // The use key is bound to the right button (1); the left one (0) grabs nothing.
        assertEquals(1, game.client.options.keyUse.getKey().getValue());
        List<String> out = game.run("mouse press left", "mouse move 0 12 4", "mouse release left", "tick 1");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[menu]") || line.startsWith("[swing]")), out.toString());
        assertEquals(0, openness(9240, 9203, 0));
        // SDL reads the window's buttons: the right one is up; buttons beyond SDL's 32 never are down.
        assertFalse(NativeMouse.down(1));
        assertFalse(NativeMouse.down(-1));
        assertFalse(NativeMouse.down(32));
    }
}
