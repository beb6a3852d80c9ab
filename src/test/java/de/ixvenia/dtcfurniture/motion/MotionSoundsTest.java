/*
 * Drags an oak drawer to opening values with MovePartPayload packets and filters the host's sound
 * log after each drag. It expects an open sound when leaving closed and none for a move between
 * open values. Reaching closed gives a close sound, or a slam when the closing speed is high
 * enough.
 */
package de.ixvenia.dtcfurniture.motion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.ixvenia.dtcfurniture.network.MovePartPayload;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The sounds of a part leaving and reaching closed. */
class MotionSoundsTest {
    private final Game game = Game.start(Dist.CLIENT);

    /**
     * Sends one drag to value at speed, ticks once so the server handles it, and then keeps only
     * the sound lines at pos.
     */
    private List<String> drag(BlockPos pos, int value, float speed) {
        ClientPacketDistributor.sendToServer(new MovePartPayload(pos, 0, value, speed, MovePartPayload.FINAL));
        game.tick();
        return game.run("sounds").stream().filter(line -> line.contains(" at " + pos.toShortString() + ",")).toList();
    }

    @Test
    void drawerOpensClosesAndSlamsWhenFast() {
        game.run("tp 7350.5 64 7350.5 0 0");
        game.run("place b7_furniture:oak_drawer 7350 63 7352 up");
        game.run("sounds");
        BlockPos pos = new BlockPos(7350, 64, 7352);
        assertEquals(List.of("  b7_furniture:drawer_open at 7350, 64, 7352, volume 0.33"), drag(pos, 100, 1f));
        assertEquals(List.of(), drag(pos, 50, 1f));
        assertEquals(List.of("  b7_furniture:drawer_close at 7350, 64, 7352, volume 0.56"), drag(pos, 0, 2f));
        drag(pos, 100, 1f);
        // The same move back to 0 gives drawer_close at volume 0.56 at speed 2, but drawer_slam at
        // 1.00 at speed 2.2.
        assertEquals(List.of("  b7_furniture:drawer_slam at 7350, 64, 7352, volume 1.00"), drag(pos, 0, 2.2f));
    }
}
