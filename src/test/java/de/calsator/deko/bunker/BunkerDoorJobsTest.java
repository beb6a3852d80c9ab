/*
 * Drives bunker doors, roller gates and the trader gate with text commands through a Game client
 * and its integrated server, then reads the results from server-side block states and block
 * entities. Each test that places a door uses its own x column, from 4000 to 4060, so that doors
 * from different tests never overlap.
 */
package de.calsator.deko.bunker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;

import org.junit.jupiter.api.Test;

/** The bunker door jobs, played through the stand-in client with its integrated server. */
class BunkerDoorJobsTest {
    private final Game game = Game.start(Dist.CLIENT);
    /**
     * The checks read the server's overworld, so they see what the server holds after each
     * command.
     */
    private final ServerLevel level = game.server.overworld();


    /**
     * Block state at a cell of the server overworld.
     */
    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    /**
     * A cell without a block entity gives null; a block entity of another type fails the cast.
     */
    private BunkerDoorBlockEntity door(int x, int y, int z) {
        return (BunkerDoorBlockEntity) level.getBlockEntity(new BlockPos(x, y, z));
    }

    @Test
    void placedDoorFacesThePlayerAndNeedsEveryCellFree() {
        // The click is on the top face of y 63, so the door's lowest row is y 64.
        game.run("tp 4000.5 64 4000.5 0 0", "place b7_furniture:bunker_door_classic_double 4002 63 4003 up");
        // The clicked cell is the anchor (x 1 of 2), so the master sits one block to the west.
        assertEquals(Direction.NORTH, at(4001, 64, 4003).getValue(BunkerDoorBlock.FACING));
        // Part 3 sits one block east of the master and one block up.
        assertEquals(3, at(4002, 65, 4003).getValue(BunkerDoorBlock.PART));
        // Clicking one block further east puts the master at 4002, a cell the first door already
        // fills, so this placement is refused.
        List<String> out = game.run("place b7_furniture:bunker_door_classic_double 4003 63 4003 up");
        assertTrue(out.contains("[overlay] Not enough space: this door needs 2 wide, 2 high, 1 deep"), out::toString);
        // A refused placement sets none of its cells.
        assertTrue(at(4003, 64, 4003).isAir());
    }

    @Test
    void useOpensTheDoorAndItsCollisionFollowsTheMotion() {
        // The hand is emptied before the use.
        game.run("tp 4010.5 64 4000.5 0 0", "place b7_furniture:bunker_door_classic_single 4010 63 4003 up",
                "give minecraft:air", "use 4010 64 4003 north");
        // The block entity's open flag changes at once, while the OPEN state that shapes the
        // collision follows the motion later.
        assertTrue(door(4010, 64, 4003).isOpen());
        assertFalse(at(4010, 64, 4003).getValue(BunkerDoorBlock.OPEN), "the collision opens only at tick 62");
        game.run("tick 70");
        // By tick 70 the upper cell also carries OPEN, so the state is set on more cells than the
        // one that was used.
        assertTrue(at(4010, 65, 4003).getValue(BunkerDoorBlock.OPEN));
    }

    @Test
    void redstoneAtAnyCellOpensAndClosesTheDoor() {
        // The redstone block touches the upper cell of the anchor column, not the master at 4019,
        // and 60 ticks give the door time to move.
        game.run("tp 4020.5 64 4000.5 0 0", "place b7_furniture:bunker_door_modern_single 4020 63 4003 up",
                "setblock 4021 65 4003 minecraft:redstone_block", "tick 60");
        assertTrue(at(4019, 64, 4003).getValue(BunkerDoorBlock.OPEN));
        // Taking the power away and waiting again closes the door.
        game.run("setblock 4021 65 4003 minecraft:air", "tick 60");
        assertFalse(door(4019, 64, 4003).isOpen());
    }

    @Test
    void breakingAnUpperCellWithAPickaxeDropsTheDoor() {
        // Survival mode and a pickaxe make the break drop the door as an item.
        game.run("tp 4030.5 64 4000.5 0 0", "place b7_furniture:vault_door_single 4030 63 4003 up",
                "mode survival", "give minecraft:iron_pickaxe", "break 4030 65 4003");
        assertTrue(at(4030, 64, 4003).isAir(), "the other cell falls with it");
        // The dropped item is listed at the cell that was broken.
        assertTrue(game.run("show 4030 65 4003").contains("item 1 b7_furniture:vault_door_single"));
    }

    @Test
    void traderGateOpensOnlyAfterAFullHold() {
        game.run("tp 4040.5 64 4000.5 0 0", "place b7_furniture:trader_gate 4040 63 4003 up", "give minecraft:air");
        // A plain use on a non-master cell only shows the hold hint; it does not move the gate.
        assertTrue(game.run("use 4041 64 4003 north").contains("[overlay] Hold [E] to move this gate"));
        game.run("send b7_furniture:gate_hold 4041,64,4003 false", "tick 30", "send b7_furniture:gate_hold 4041,64,4003 true");
        // Two hold messages sent 30 ticks apart leave the gate shut.
        assertFalse(door(4040, 64, 4003).isOpen(), "30 ticks are too short");
        game.run("send b7_furniture:gate_hold 4041,64,4003 false", "tick 60", "send b7_furniture:gate_hold 4041,64,4003 true");
        // The same pair of messages sent 60 ticks apart opens it.
        assertTrue(door(4040, 64, 4003).isOpen());
    }

    @Test
    void rollersAndTheKeySwitchHaveTheirOwnTab() {
        List<String> out = game.run("tab b7_furniture:roller_gates");
        assertEquals("tab Roller Gates, icon b7_furniture:roller_grille_3x2, 7 stacks", out.get(0));
        assertEquals("  1 b7_furniture:roller_key_switch", out.get(7));
    }

    @Test
    void anOpenRollerIsWalkableBelowItsBoxAndStillAimable() {
        // A 1x2 roller is opened and given 60 ticks to roll up.
        game.run("tp 4060.5 64 4000.5 0 0", "place b7_furniture:roller_grille_1x2 4060 63 4003 up", "give minecraft:air",
                "use 4060 64 4003 north", "tick 60");
        assertTrue(at(4060, 64, 4003).isPathfindable(PathComputationType.LAND));
        // y 66 is the box above the two-high opening, which stays solid.
        assertFalse(at(4060, 66, 4003).isPathfindable(PathComputationType.LAND), "the box above the opening");
        // The aim plane at z 7..8 stays in the outline but not in the collision.
        assertTrue(game.run("show 4060 65 4003").contains(
                "light 0, shape [0 0 4 - 2.5 16 12][13.5 0 4 - 16 16 12][0 0 7 - 16 16 8], collision [0 0 4 - 2.5 16 12][13.5 0 4 - 16 16 12]"));
    }

    @Test
    void aToggleGuardThatRefusesOrFailsKeepsTheDoorShut() {
        game.run("tp 4050.5 64 4000.5 0 0", "place b7_furniture:bunker_door_modern_single 4050 63 4003 up", "give minecraft:air");
        // A guard that returns false refuses the toggle.
        BunkerDoorAccess.registerToggleGuard("test", (level, pos) -> false);
        game.run("use 4050 64 4003 north");
        // A guard that throws also leaves the door shut, and its exception does not fail the use.
        BunkerDoorAccess.registerToggleGuard("test", (level, pos) -> {
            throw new IllegalStateException("guard failed");
        });
        game.run("use 4050 64 4003 north");
        BunkerDoorAccess.unregisterToggleGuard("test");
        // The master sits at 4049, one block west of the clicked cell.
        assertFalse(door(4049, 64, 4003).isOpen());
        game.run("use 4050 64 4003 north");
        // Once the guard is unregistered, the same use opens the door.
        assertTrue(door(4049, 64, 4003).isOpen());
    }
}
