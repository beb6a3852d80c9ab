/*
 * Checks the power grid's rules on node objects directly rather than through clicks. Blocks are
 * set with commands, their nodes are fetched with PowerNode.at, linked with connectToNode and
 * searched from a source with searchNodeNetwork. Ticks still run through game.run, and the
 * generator's overload and powering show up after them. Fuel values are resolved straight through
 * GeneratorFuels, with handlers registered inside the test.
 */
package de.ixvenia.dtcfurniture.api.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.blockentity.GeneratorBlockEntity;

import host.Game;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The rules the power grid rests on: the network search, the overload latch, link caps and fuel values. */
class PowerRulesTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();

    /** Sets the block at x 64 z and returns its node. */
    private PowerNode node(String block, int x, int z) {
        // setblock places the block at y 64 without a face.
        game.run("setblock " + x + " 64 " + z + " b7_furniture:" + block);
        // Callers cast the node to PowerSource, PowerModule or the generator block entity, as the
        // block requires.
        return PowerNode.at(level, new BlockPos(x, 64, z));
    }

    private static Set<BlockPos> reached(PowerSource source) {
        Set<BlockPos> out = new java.util.HashSet<>();
        // The set holds the positions of the modules the search reached; the searching generator
        // is not among them, as the first assertion below shows.
        for (PowerModule module : source.searchNodeNetwork().modules()) out.add(module.getNodePosition());
        return out;
    }

    @Test
    void searchFollowsHeldLinksInTheZoneButNotThroughOffSwitchesOrOtherSources() {
        var generator = (PowerSource) node("light_electricity_generator", 6400, 6400);
        PowerNode lamp = node("white_lamp", 6401, 6400);
        PowerNode lightSwitch = node("light_switch", 6402, 6400);
        PowerNode behindSwitch = node("white_lamp", 6403, 6400);
        PowerNode otherSource = node("light_electricity_generator", 6404, 6400);
        PowerNode behindSource = node("white_lamp", 6405, 6400);
        // This lamp stands 81 blocks from the generator.
        PowerNode farAway = node("white_lamp", 6481, 6400);
        PowerNode oneSided = node("white_lamp", 6406, 6400);
        for (PowerNode peer : List.of(lamp, lightSwitch, otherSource, farAway)) generator.connectToNode(peer);
        lightSwitch.connectToNode(behindSwitch);
        otherSource.connectToNode(behindSource);
        // This link is added to the generator's list only, so the lamp does not hold it back.
        generator.getNodeConnections().add(PowerLink.of(generator.getNodePosition(), oneSided.getNodePosition()));
        // Only the lamp and the switch are reached. The search stops at the switch while it is off
        // and at the second generator, and it leaves out the far lamp and the one-sided link.
        assertEquals(Set.of(lamp.getNodePosition(), lightSwitch.getNodePosition()), reached(generator));
        // Clicking the switch on opens the path to the lamp behind it.
        game.run("use 6402 64 6400");
        assertTrue(reached(generator).contains(behindSwitch.getNodePosition()));
    }

    @Test
    void overloadLatchesTheGeneratorOffUntilItIsSwitchedOnAgain() {
        var generator = (GeneratorBlockEntity) node("light_electricity_generator", 6450, 6450);
        // Twelve lamps on the generator and up to five more on each of them, 65 modules in all.
        PowerNode last = null;
        // more counts the 53 extra lamps: the first ten lamps get five each, the eleventh gets the
        // last three and the twelfth none, for 12 + 53 = 65 modules. last ends as the lamp at 6461
        // 64 6454.
        for (int i = 0, more = 53; i < 12; i++) {
            PowerNode lamp = node("white_lamp", 6451 + i, 6451);
            generator.connectToNode(lamp);
            for (int j = 0; j < 5 && more > 0; j++, more--) lamp.connectToNode(last = node("white_lamp", 6451 + i, 6452 + j));
        }
        // One coal and the enable call start the generator, and within two ticks it has found 65
        // modules, over the cap.
        generator.insertFuel(new ItemStack(Items.COAL));
        generator.setEnabled(true);
        game.run("tick 2");
        assertTrue(generator.isNodeOverloaded() && !generator.isEnabled() && !generator.isNodePowered());
        assertFalse(((PowerModule) last).isNodePowered());
        // One module fewer is within the cap of 64, but the latch holds until the switch is used.
        last.removeAllNodeConnections();
        // Two ticks later the generator is still off.
        game.run("tick 2");
        assertFalse(generator.isNodePowered());
        // Enabling again with 64 modules clears the overload and powers the grid.
        generator.setEnabled(true);
        game.run("tick");
        assertTrue(generator.isNodePowered() && !generator.isNodeOverloaded());
    }

    @Test
    void fullNodesRefuseFurtherLinksOnBothSides() {
        PowerNode lamp = node("white_lamp", 6500, 6500);
        // A lamp takes six links, and connectToNode reports each one as a success.
        for (int i = 1; i <= 6; i++) assertTrue(lamp.connectToNode(node("white_lamp", 6500 + i, 6500)));
        PowerNode fresh = node("white_lamp", 6500, 6502);
        // A seventh link is refused, and neither side records it.
        assertFalse(lamp.connectToNode(fresh));
        assertTrue(fresh.getNodeConnections().isEmpty() && lamp.getNodeConnections().size() == 6);
        game.run("tp 6500.5 64 6504.5 180 0");
        game.run("give b7_furniture:wrench");
        game.run("use 6500 64 6500");
        // Through the wrench, the same refusal comes as an overlay message.
        assertTrue(game.run("use 6500 64 6502").contains("[overlay] No free connection (at most 6 cables)"));
        // Clicking the lamp again drops the pending cable.
        game.run("use 6500 64 6500");
        var generator = (PowerSource) node("light_electricity_generator", 6510, 6510);
        // A generator takes twelve links, so a thirteenth, to fresh, is refused.
        for (int i = 0; i < 12; i++) assertTrue(generator.connectToNode(node("white_lamp", 6511 + i, 6510)));
        assertFalse(generator.connectToNode(fresh));
    }

    @Test
    void fuelValuesComeFromHandlersFirstThenTheBurnTime() {
        // Coal's 1600 burn ticks times 16 / 4 give 6400 power ticks.
        assertEquals(1600 * 16 / 4, GeneratorFuels.resolve(level, new ItemStack(Items.COAL, 2)).powerTicks());
        // Resolving a stack of two leaves one coal as the remainder.
        assertEquals("1 minecraft:coal", GeneratorFuels.resolve(level, new ItemStack(Items.COAL, 2)).remainder().toString());
        // The last item of a stack leaves its crafting remainder.
        assertEquals("1 minecraft:bucket", GeneratorFuels.resolve(level, new ItemStack(Items.LAVA_BUCKET)).remainder().toString());
        // An item with no burn time and no handler resolves to null.
        assertNull(GeneratorFuels.resolve(level, new ItemStack(Items.APPLE)));
        ItemStack wetCoal = new ItemStack(Items.COAL);
        ItemStack oddCoal = new ItemStack(Items.COAL);
        // Both handlers match by identity, so they claim only these two stacks.
        GeneratorFuels.register((fuelLevel, stack) -> stack == wetCoal || stack == oddCoal ? new GeneratorFuels.Fuel(10, ItemStack.EMPTY) : null);
        GeneratorFuels.register((fuelLevel, stack) -> stack == wetCoal ? new GeneratorFuels.Fuel(0, ItemStack.EMPTY) : null);
        // The newest handler answers first; one that claims an item with no ticks makes it no fuel.
        assertEquals(10, GeneratorFuels.resolve(level, oddCoal).powerTicks());
        // The newer handler claims wetCoal with 0 ticks, so resolve gives null even though the
        // older handler would give 10.
        assertNull(GeneratorFuels.resolve(level, wetCoal));
    }
}
