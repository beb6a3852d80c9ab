/*
 * Checks the seat rules through SeatEntity.sit and the host's command lines on one Game and its
 * overworld. A seat holds one rider, and a sneaking player or one already seated is refused. An
 * emptied seat is removed on the next tick, and a seat goes when its block is removed. The steps
 * must run in this order, since each assertion reads the seats and riders that the earlier lines
 * left.
 */
package de.ixvenia.dtcfurniture.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Who may sit where, and when a seat goes. */
class SeatRulesTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();

    /**
     * Counts every seat entity whose box touches the unit box at pos, because the filter accepts
     * all seats.
     */
    private int seats(BlockPos pos) {
        return level.getEntitiesOfClass(SeatEntity.class, new AABB(pos), seat -> true).size();
    }

    @Test
    void oneRiderPerSeatAndNoneWhoSneaksOrRides() {
        // Both sofas are placed against y 63 facing up, so they stand at y 64, where first and
        // second point. The use line then seats game.player on the first sofa.
        for (String line : new String[]{"tp 1300.5 64 1300.5 0 0", "place b7_furniture:white_sofa 1300 63 1302 up",
                "place b7_furniture:white_sofa 1301 63 1302 up", "give minecraft:air", "use 1300 64 1302"}) game.run(line);
        BlockPos first = new BlockPos(1300, 64, 1302);
        BlockPos second = new BlockPos(1301, 64, 1302);
        ServerPlayer other = new ServerPlayer(game.server, level, "Other");
        // The first sofa already carries game.player, so another player is refused there.
        assertFalse(SeatEntity.sit(level, first, Vec3.atCenterOf(first), other));
        other.setShiftKeyDown(true);
        assertFalse(SeatEntity.sit(level, second, Vec3.atCenterOf(second), other));
        other.setShiftKeyDown(false);
        assertFalse(SeatEntity.sit(level, second, Vec3.atCenterOf(second), game.player), "already seated");
        assertTrue(SeatEntity.sit(level, second, Vec3.atCenterOf(second), other));
        // game.player sneaks to leave the first sofa. The next assertion expects that empty seat
        // gone, while the second seat, still ridden by other, stays.
        game.run("sneak on");
        game.run("sneak off");
        assertTrue(seats(first) == 0 && seats(second) == 1, "an empty seat goes at the next tick");
        // Removing the second sofa's block must take its seat and unseat other.
        game.run("setblock 1301 64 1302 minecraft:air");
        assertTrue(seats(second) == 0 && !other.isPassenger(), "the seat goes with its block");
    }
}
