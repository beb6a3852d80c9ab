package de.ixvenia.dtcruinwerk.motion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.ixvenia.dtcruinwerk.Catalog;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** How far parts may move: the clearance, the server's clamp, and the moves it refuses. */
class MotionRulesTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();

    private MotionBlockEntity placeDrawers(int x, int z) {
        game.run("tp " + x + ".5 64 " + (z - 2) + ".5 0 0");
        game.run("place b7_ruins:office_drawers " + x + " 63 " + z + " up");
        return (MotionBlockEntity) level.getBlockEntity(new BlockPos(x, 64, z));
    }

    @Test
    void clearanceStopsAPieceAtTheFirstObstacleItDoesNotAlreadyTouch() {
        // The lower drawer: a piece from z 0 to 14 px sliding 10 px towards -z.
        Motion drawer = Catalog.entry("office_drawers").comps().get(1).motion();
        AABB front = new AABB(0, 0, -1, 1, 1, -0.5);
        assertEquals(255, Clearance.maxAmount(List.of(), 0, drawer));
        // The front reaches -0.5 at 0.5 / 0.625 = 80 % of the way.
        assertEquals(203, Clearance.maxAmount(List.of(front), 0, drawer));
        assertEquals(255, Clearance.maxAmount(List.of(new AABB(0, 0, 0.5, 1, 1, 1)), 0, drawer));
        // Turned by two quarters the drawer slides towards +z.
        assertEquals(255, Clearance.maxAmount(List.of(front), 2, drawer));
        assertEquals(101, Clearance.maxAmount(List.of(new AABB(0, 0, 1.25, 1, 1, 2)), 2, drawer));
    }

    @Test
    void applyOpensNoFurtherThanTheClearanceAndNeverClosesOnAnOpen() {
        MotionBlockEntity drawers = placeDrawers(3240, 3242);
        drawers.apply(game.player, 0, 200, 0.5f, true);
        // A block set in front without telling its neighbours: nothing pulls the drawer back.
        level.setBlock(new BlockPos(3240, 64, 3241), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        drawers.apply(game.player, 0, 255, 0.5f, true);
        assertEquals(200, drawers.amount(0));
        drawers.apply(game.player, 1, 300, 0.5f, true);
        assertEquals(8, drawers.amount(1));
        drawers.apply(game.player, 0, -40, -3f, true);
        assertEquals(0, drawers.amount(0));
    }

    @Test
    void theServerRefusesMovesItCannotTrust() throws InterruptedException {
        MotionBlockEntity drawers = placeDrawers(3260, 3262);
        MotionBlockEntity far = placeDrawers(3260, 3272);
        game.run("tp 3260.5 64 3260.5");
        // A fresh one-second window for this player's moves.
        Thread.sleep(1100);
        ClientPacketDistributor.sendToServer(new MovePartPayload(drawers.getBlockPos(), 0, 100, Float.NaN, 0),
                new MovePartPayload(far.getBlockPos(), 0, 100, 0.5f, 0));
        game.tick();
        game.run("mode spectator");
        ClientPacketDistributor.sendToServer(new MovePartPayload(drawers.getBlockPos(), 0, 100, 0.5f, 0));
        game.tick();
        game.run("mode creative");
        assertEquals(0, drawers.amount(0) + far.amount(0));

        // The far move counted: 29 more moves pass, the 31st is dropped, a final move still passes.
        for (int value = 1; value <= 30; value++) {
            ClientPacketDistributor.sendToServer(new MovePartPayload(drawers.getBlockPos(), 0, value == 30 ? 200 : value, 0.5f, 0));
        }
        game.tick();
        assertEquals(29, drawers.amount(0));
        ClientPacketDistributor.sendToServer(new MovePartPayload(drawers.getBlockPos(), 0, 77, 0.5f, MovePartPayload.FINAL));
        game.tick();
        assertEquals(77, drawers.amount(0));
        Thread.sleep(1100);
    }
}
