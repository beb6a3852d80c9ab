/*
 * Places furniture through game commands and reads back block state strings to check how pieces
 * join their neighbours. The checks cover desk left/right joins, table legs at free corners, sofa
 * and cabinetry corner shapes, and trampoline legs. Each check matches substrings of
 * BlockState.toString, so the property names, their order and the closing bracket are part of what
 * is tested. Each test works at its own coordinates.
 */
package de.ixvenia.dtcfurniture.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

import org.junit.jupiter.api.Test;

/** How placed pieces join their neighbours. */
class JoinRulesTest {
    private final Game game = Game.start(Dist.CLIENT);

    private String state(int x, int y, int z) {
        return game.server.overworld().getBlockState(new BlockPos(x, y, z)).toString();
    }

    /**
     * Calls game.run once per line and drops the output.
     */
    private void run(String... lines) {
        for (String line : lines) game.run(line);
    }

    @Test
    void desksJoinOnlyDeskLikePiecesFacingTheSameWay() {
        // The sofa to the east is not desk-like, and the drawer is placed after turning 90
        // degrees, so it faces another way; neither one joins the desk.
        run("tp 1200.5 64 1200.5 180 0", "place b7_furniture:oak_desk 1200 63 1198 up",
                "place b7_furniture:white_sofa 1201 63 1198 up", "look 90 0", "place b7_furniture:oak_drawer 1199 63 1198 up");
        assertTrue(state(1200, 64, 1198).contains("left=false,right=false"), state(1200, 64, 1198));
    }

    @Test
    void tableKeepsLegsOnlyAtFreeCorners() {
        run("tp 1210.5 64 1210.5 0 0", "place b7_furniture:oak_table 1210 63 1212 up", "place b7_furniture:oak_table 1211 63 1212 up");
        // The second line of the show output lists the top slab and only two legs, both at x 1 to
        // 2.5 on the west side; the east corners, where the second table joins, have none.
        assertTrue(game.run("show 1210 64 1212").get(1).startsWith(
                "light 0, shape [0 14 0 - 16 16 16][1 0 1 - 2.5 14 2.5][1 0 13.5 - 2.5 14 15],"));
        // Removing the neighbour clears all four connection flags on the remaining table.
        run("setblock 1211 64 1212 minecraft:air");
        assertTrue(state(1210, 64, 1212).contains("north=false,east=false,south=false,west=false"));
    }

    @Test
    void cornersComeFromThePieceBehindOrInFront() {
        run("tp 1220.5 64 1220.5 180 0", "place b7_furniture:white_sofa 1220 63 1218 up",
                "place b7_furniture:oak_kitchen_cabinetry 1222 63 1218 up", "place b7_furniture:oak_kitchen_cabinetry 1224 63 1218 up",
                "look 90 0", "place b7_furniture:white_sofa 1220 63 1219 up",
                "place b7_furniture:oak_kitchen_cabinetry 1222 63 1219 up", "place b7_furniture:oak_kitchen_cabinetry 1224 63 1217 up");
        // The sofa turned by the later piece at z 5219 takes a corner shape from the piece behind
        // it.
        assertTrue(state(1220, 64, 1218).contains("shape=corner_left"));
        // The cabinetry with a neighbour behind turns to an inside corner, and the one with a
        // neighbour in front turns to an outside corner.
        assertTrue(state(1222, 64, 1218).contains("shape=inside_corner_left"));
        assertTrue(state(1224, 64, 1218).contains("shape=outside_corner_right"));
    }

    @Test
    void trampolineLegStandsOnlyUnderAnOpenCorner() {
        run("tp 1230.5 64 1230.5 0 0", "place b7_furniture:blue_trampoline 1230 63 1232 up",
                "place b7_furniture:blue_trampoline 1231 63 1232 up", "place b7_furniture:blue_trampoline 1230 63 1233 up");
        // Neighbours stand east and south but not south-east, so the leg stands under that open
        // corner.
        assertTrue(state(1230, 64, 1232).contains("shape=east_south_with_leg_eastsouth"));
        run("place b7_furniture:blue_trampoline 1231 63 1233 up");
        // Once the south-east block is filled the leg goes away; the "]" keeps the with_leg
        // variant from matching.
        assertTrue(state(1230, 64, 1232).contains("shape=east_south]"));
        // Rotating the shape 90 degrees clockwise turns both the joined sides and the leg's
        // corner.
        assertEquals(TrampolineShape.SOUTH_WEST_WITH_LEG_SOUTHWEST,
                TrampolineShape.EAST_SOUTH_WITH_LEG_EASTSOUTH.rotate(Rotation.CLOCKWISE_90));
    }
}
