/*
 * Tests multi-cell furniture machines through console commands: placement that needs every cell
 * free, breaking as one, use toggling all cells, and the hint shown on use. Placing a checkout at
 * x puts its second cell at x - 1. So stone at 4202 blocks the one aimed at 4203, while placing at
 * 4201 fills 4200 and 4201, with part 0 at 4200.
 */
package de.calsator.deko.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The machine jobs, played through the stand-in client with its integrated server. */
class MachineJobsTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    private int state(int x, int y, int z) {
        BlockState cell = at(x, y, z);
        return ((MachineBlock) cell.getBlock()).machineState(cell);
    }

    @Test
    void machineTakesAllItsCellsAndBreaksAsOne() {
        game.run("tp 4200.5 64 4000.5 0 0", "mode survival", "setblock 4202 64 4003 minecraft:stone", "place b7_furniture:markt_checkout 4203 63 4003 up");
        assertTrue(at(4203, 64, 4003).isAir(), "the second cell is taken");
        game.run("place b7_furniture:markt_checkout 4201 63 4003 up");
        assertEquals(0, at(4200, 64, 4003).getValue(((MachineBlock) at(4200, 64, 4003).getBlock()).part));
        // Breaking part 0 must also clear 4201 and leave a single checkout item, so the machine
        // drops only once.
        game.run("break 4200 64 4003");
        assertTrue(at(4201, 64, 4003).isAir());
        assertTrue(game.run("show 4200 64 4003").contains("item 1 b7_furniture:markt_checkout"));
    }

    @Test
    void useTogglesTheWholeMachine() {
        game.run("tp 4210.5 64 4000.5 0 0", "place b7_furniture:markt_checkout 4211 63 4003 up", "give minecraft:air", "use 4210 64 4003 north");
        // One use on the cell at 4210 sets state 1 on both cells, and the shape shown afterwards
        // gains the piece above y 14.
        assertEquals(List.of(1, 1), List.of(state(4210, 64, 4003), state(4211, 64, 4003)));
        assertTrue(game.run("show 4211 64 4003").contains("light 0, shape [0 0 0 - 16 14 16][2 14 8 - 14 16 12], collision [0 0 0 - 16 14 16][2 14 8 - 14 16 12]"));
    }

    @Test
    void useShowsTheHint() {
        game.run("tp 4220.5 64 4000.5 0 0", "place b7_furniture:vending_machine 4220 63 4003 up", "give minecraft:air");
        assertTrue(game.run("use 4220 65 4003 north").contains("[overlay] Out of order"));
    }
}
