/*
 * Places a 3x2 roller grille ahead of the player for each of four yaws and checks that
 * RollerVrApi.handle gives a box 3 blocks across and 0.4 thick, containing a point just above the
 * clicked block's centre. It then checks that inReach and push succeed near the gate's master
 * block and that push fails from farther away. Both tests share one client Game and its server
 * overworld.
 */
package de.calsator.deko.roller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The VR handle of a roller gate spans the gate's width whichever way it faces, and a push is answered only within reach. */
class RollerVrApiTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();

    @Test
    void theHandleSpansTheWholeGateForEveryFacing() {
        // Looking north, east, south and west puts a 3 x 2 grille facing south, west, north and east.
        float[] yaws = {180, 270, 0, 90};
        for (int i = 0; i < yaws.length; i++) {
            // Each facing gets its own column 8 blocks apart in x (10660, 10668, 10676, 10684), so
            // grilles from earlier passes do not overlap.
            int x = 10660 + 8 * i;
            game.run("tp " + x + ".5 64 10660.5 " + yaws[i] + " 0");
            // Takes the block three blocks along the look vector from the eye. Its x and z are
            // kept but y is set to 63, so the place command clicks the ground's top face.
            BlockPos ahead = BlockPos.containing(game.player.getEyePosition().add(game.player.getLookAngle().scale(3)));
            BlockPos clicked = new BlockPos(ahead.getX(), 63, ahead.getZ());
            game.run("place b7_furniture:roller_grille_3x2 " + clicked.getX() + " 63 " + clicked.getZ() + " up");
            AABB handle = RollerVrApi.handle(level, clicked.above(), 1f);
            // Taking the max and min of the x and z sizes lets one check hold whether the grille
            // runs along x or along z.
            double across = Math.max(handle.getXsize(), handle.getZsize()), thick = Math.min(handle.getXsize(), handle.getZsize());
            assertEquals(3.0, across, 1e-6, "facing " + i);
            assertEquals(0.4, thick, 1e-6, "facing " + i);
            assertTrue(handle.contains(new Vec3(clicked.getX() + 0.5, 64.1, clicked.getZ() + 0.5)), "facing " + i);
        }
    }

    @Test
    void aPushIsAnsweredOnlyWithinReachOfTheMaster() {
        game.run("tp 10700.5 64 10700.5 0 0");
        game.run("place b7_furniture:roller_grille_3x2 10700 63 10703 up");
        BlockPos master = new BlockPos(10698, 64, 10703);
        assertTrue(RollerVrApi.inReach(game.player, master));
        // Moving from z 10700.5 to 10694.5 puts the player 8.5 blocks from the master's z of
        // 10703. The teleport back restores reach before the successful push.
        game.run("tp 10700.5 64 10694.5 0 0");
        assertFalse(RollerVrApi.push(game.player, master, true), "eight and a half blocks away");
        game.run("tp 10700.5 64 10700.5 0 0");
        assertTrue(RollerVrApi.push(game.player, master, true));
    }
}
