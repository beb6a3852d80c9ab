/*
 * Plays the mod's power, cooking and device blocks through a client Game and its integrated
 * server. Each step is a text command passed to game.run, and the test checks the lines it returns
 * (overlay messages, menu notes, shown block data and item entities). It also checks block-state
 * strings, light levels and block-entity values read straight from the overworld. Each test places
 * its blocks at its own coordinates, mostly 20 apart along x near 6100, so no two tests touch the
 * same positions. Generators take fuel from a click with fuel in hand and switch on with an
 * empty-handed click; cables are made by clicking one node with the wrench and then another.
 */
package de.ixvenia.dtcfurniture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.api.power.GeneratorFuels;
import de.ixvenia.dtcfurniture.blockentity.GeneratorBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.TransformerBlockEntity;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The power, cooking and device jobs, played through the stand-in client with its integrated server. */
class PowerJobsTest {
    /**
     * JUnit makes a new instance of this class for each test method, so Game.start runs once per
     * test.
     */
    private final Game game = Game.start(Dist.CLIENT);
    /**
     * Assertions read blocks and block entities from this server level directly, alongside what
     * the commands print.
     */
    private final ServerLevel level = game.server.overworld();


    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    /**
     * The string lists the state's properties, so tests match substrings such as
     * "powered=true,lit=false". Such a match relies on those two properties being printed next to
     * each other in that order.
     */
    private String state(int x, int y, int z) {
        return at(x, y, z).toString();
    }

    /** Links two nodes standing on the ground (y 64) with the wrench; the hand is empty afterwards. */
    private List<String> link(int x1, int z1, int x2, int z2) {
        // The clicks are always at y 64, so nodes at other heights, such as the ceiling fan, are
        // linked with explicit commands instead. For example, link(6120, 6102, 6120, 6105) runs
        // "use 6120 64 6102" and then "use 6120 64 6105".
        return game.run("give b7_furniture:wrench", "use " + x1 + " 64 " + z1, "use " + x2 + " 64 " + z2, "give minecraft:air");
    }

    @Test
    void generatorTakesFuelRunsAndHandsTheFuelBack() {
        // Each place command sets the block against the named face of the given block, so "6100 63
        // 6102 up" puts the generator at y 64, where every later click aims.
        game.run("tp 6100.5 64 6100.5 0 0", "place b7_furniture:light_electricity_generator 6100 63 6102 up", "give minecraft:coal 2");
        // Clicking with coal in hand loads it as fuel without starting the generator, so the
        // overlay still reports it off, with no burn time and no cables out of a cap of 12.
        assertTrue(game.run("use 6100 64 6102").contains("[overlay] Off, 0 s of fuel left, cables 0 / 12"));
        game.run("give minecraft:air", "use 6100 64 6102", "tick 20");
        // remainingTicks counts the power ticks left from the coal now burning.
        var generator = (GeneratorBlockEntity) level.getBlockEntity(new BlockPos(6100, 64, 6102));
        // One coal burns 1600 ticks, times 16 / 4 power ticks.
        assertEquals(6400 - 21, generator.remainingTicks());
        // A running generator shows powered=true and gives light level 6.
        assertTrue(state(6100, 64, 6102).contains("powered=true") && at(6100, 64, 6102).getLightEmission() == 6);
        // The 6379 power ticks left read as 319 s, since 6379 / 20 is about 318.9; this click also
        // switches the generator off.
        assertTrue(game.run("use 6100 64 6102").contains("[overlay] Off, 319 s of fuel left, cables 0 / 12"));
        // A sneaking click with an empty hand takes back the coal still waiting in the fuel slot.
        game.run("sneak on", "use 6100 64 6102", "sneak off");
        assertTrue(generator.fuel().isEmpty());
        assertEquals("1 minecraft:coal", game.player.getMainHandItem().toString());
    }

    @Test
    void transformerFeedsTheGridFromItsEnergy() {
        game.run("tp 6120.5 64 6100.5 0 0", "place b7_furniture:energy_transformer 6120 63 6102 up",
                "place b7_furniture:white_lamp 6120 63 6105 up");
        // The command offers 150000 FE and prints what the transformer took, which is capped at
        // its 100000 capacity.
        assertEquals(List.of("energy taken: 100000"), game.run("energy 6120 64 6102 150000"));
        link(6120, 6102, 6120, 6105);
        game.run("tick 9");
        var transformer = (TransformerBlockEntity) level.getBlockEntity(new BlockPos(6120, 64, 6102));
        // 40 FE a tick from the config, for the eleven ticks since the cable was made.
        assertEquals(100000 - 11 * 40, transformer.stored());
        // A lamp fed by the grid gives light level 14.
        assertEquals(14, at(6120, 64, 6105).getLightEmission());
        // The overlay shows stored over capacity, 100000 - 440 = 99560, and one cable out of a cap
        // of 12.
        assertTrue(game.run("use 6120 64 6102").contains("[overlay] Running, 99560 / 100000 FE, cables 1 / 12"));
    }

    @Test
    void wrenchLinksUnlinksCancelsAndClears() {
        game.run("tp 6140.5 64 6100.5 0 0", "place b7_furniture:light_electricity_generator 6140 63 6102 up",
                "place b7_furniture:white_lamp 6140 63 6105 up", "place b7_furniture:white_lamp 6140 63 6130 up",
                "give b7_furniture:wrench");
        assertTrue(game.run("use 6140 64 6102").contains("[overlay] Cable started; click another device to connect"));
        assertTrue(game.run("use 6140 64 6102").contains("[overlay] Cable cancelled"));
        // The lamp at z 6130 is 28 blocks from the generator, beyond the 24-block reach. The cable
        // started here stays pending, since the next click on the near lamp completes it.
        assertTrue(game.run("use 6140 64 6102", "use 6140 64 6130").contains("[overlay] Too far; cables reach 24 blocks"));
        assertTrue(game.run("use 6140 64 6105").contains("[overlay] Connected"));
        // Clicking two already linked nodes in turn removes the link between them.
        assertTrue(game.run("use 6140 64 6105", "use 6140 64 6102").contains("[overlay] Cable removed"));
        game.run("use 6140 64 6102", "use 6140 64 6105", "sneak on");
        // With sneak on, one click on a node clears its cables without a second click.
        assertTrue(game.run("use 6140 64 6105").contains("[overlay] Cable removed"));
        game.run("sneak off", "give minecraft:air");
        // show prints the block entity's saved data; after both removals the generator's
        // Connections list is empty.
        assertTrue(game.run("show 6140 64 6102").stream().anyMatch(line -> line.contains("Connections:[]")));
    }

    @Test
    void savedLinkToAReplacedPeerIsDroppedAndOneToAnUnloadedPeerStays() {
        // BlockPos.asLong packs each position into one long, which the saved data lists with
        // SNBT's L suffix.
        long lamp = BlockPos.asLong(11200, 64, 11203), replaced = BlockPos.asLong(11203, 64, 11203), unloaded = BlockPos.asLong(11200, 400, 11203);
        // load writes the lamp together with this block-entity data. One listed peer position now
        // holds stone; the other lies at y 400.
        game.run("setblock 11203 64 11203 minecraft:stone", "load 11200 64 11203 b7_furniture:white_lamp {id:\"b7_furniture:device\",NodePos:"
                + lamp + "L,Connections:[" + replaced + "L," + unloaded + "L]}");
        // After loading, only the link to the y 400 position is left in the lamp's Connections.
        assertTrue(game.run("show 11200 64 11203").stream().anyMatch(line -> line.contains("Connections:[" + unloaded + "L]")));
    }

    @Test
    void switchGatesTheGridThatLightsTheLamp() {
        // The switch is set on the north face of the stone at z 6106, so it stands at 6160 64
        // 6105. The links below join it between the generator and the lamp.
        game.run("tp 6160.5 64 6100.5 0 0", "place b7_furniture:light_electricity_generator 6160 63 6102 up",
                "setblock 6160 64 6106 minecraft:stone", "place b7_furniture:light_switch 6160 64 6106 north",
                "place b7_furniture:white_lamp 6162 63 6105 up", "give minecraft:coal", "use 6160 64 6102");
        link(6160, 6102, 6160, 6105);
        link(6160, 6105, 6162, 6105);
        // The generator runs, but the lamp stays dark because the switch is still off.
        game.run("use 6160 64 6102", "tick 2");
        assertEquals(0, at(6162, 64, 6105).getLightEmission());
        // Clicking the switch at 6160 64 6105 turns it on, and the lamp behind it lights.
        game.run("use 6160 64 6105", "tick 2");
        assertTrue(state(6162, 64, 6105).contains("powered=true"));
        assertEquals(14, at(6162, 64, 6105).getLightEmission());
    }

    @Test
    void devicesRingToggleAndSwitchChannels() {
        // Placing against faces puts the doorbell at 6181 64 6106 and the fan below its stone at
        // 6182 66 6104; the clicks below use those positions.
        game.run("tp 6180.5 64 6100.5 0 0", "place b7_furniture:light_electricity_generator 6180 63 6102 up",
                "setblock 6180 64 6106 minecraft:stone", "place b7_furniture:doorbell 6180 64 6106 east",
                "place b7_furniture:television 6178 63 6103 up", "setblock 6182 67 6104 minecraft:stone",
                "place b7_furniture:oak_light_ceiling_fan 6182 67 6104 down", "give minecraft:coal", "use 6180 64 6102");
        link(6180, 6102, 6181, 6106);
        link(6180, 6102, 6178, 6103);
        // The fan hangs at y 66, where link cannot click. Its cable is made with explicit wrench
        // clicks before the generator is switched on.
        game.run("give b7_furniture:wrench", "use 6180 64 6102", "use 6182 66 6104", "give minecraft:air", "use 6180 64 6102", "tick");
        // A powered fan stays unlit until it is clicked.
        assertTrue(state(6178, 64, 6103).contains("powered=true") && state(6182, 66, 6104).contains("powered=true,lit=false"));
        game.run("use 6181 64 6106");
        assertTrue(state(6181, 64, 6106).contains("powered=true,enabled=true"));
        // Within 12 ticks of the ring, the doorbell's enabled state falls back to false.
        game.run("tick 12");
        assertTrue(state(6181, 64, 6106).contains("enabled=false"));
        // An empty-handed click and then a sneaking click on the television leave it off and on
        // channel 1.
        game.run("use 6178 64 6103", "sneak on", "use 6178 64 6103", "sneak off");
        assertTrue(state(6178, 64, 6103).contains("powered=false"));
        assertTrue(game.run("show 6178 64 6103").stream().anyMatch(line -> line.contains("On:0b,Channel:1")));
        game.run("use 6182 66 6104");
        // The clicked fan gives light level 12.
        assertEquals(12, at(6182, 66, 6104).getLightEmission());
    }

    @Test
    void workbenchOpensACraftingMenu() {
        game.run("tp 6200.5 64 6100.5 0 0", "place b7_furniture:oak_workbench 6200 63 6102 up", "give minecraft:air");
        // The empty-handed click opens the workbench's crafting menu with 46 slots.
        assertTrue(game.run("use 6200 64 6102").contains("[menu] opened WorkbenchMenu with 46 slots"));
        game.run("closemenu");
    }

    @Test
    void poweredStoveSwitchesOnAndCooksWhatIsInside() {
        // The player stands south of the stove, at z 6107.5 with yaw 180, facing the stove's south
        // side.
        game.run("tp 6220.5 64 6107.5 180 0", "place b7_furniture:light_electricity_generator 6220 63 6102 up",
                "place b7_furniture:light_stove 6222 63 6105 up", "give minecraft:air");
        // This click hits the south face at y 64.8, high on the stove, where it reaches the
        // switch. The click at y 64.5 further down opens the inventory instead.
        String stoveSwitch = "use 6222 64 6105 south 6222.5 64.8 6106.0";
        // While unlinked, the stove answers that it has no power and stays off.
        assertTrue(game.run(stoveSwitch).contains("[overlay] No power"));
        game.run("give minecraft:coal", "use 6220 64 6102");
        link(6220, 6102, 6222, 6105);
        // The generator is switched on and one tick lets the grid carry power before the stove is
        // switched on.
        game.run("use 6220 64 6102", "tick", stoveSwitch);
        assertTrue(state(6222, 64, 6105).contains("powered=true,lit=true"));
        // quickmove moves the stack in slot 36 of the open menu into the stove, and after 50 ticks
        // all four beef are cooked.
        game.run("give minecraft:beef 4", "use 6222 64 6105 south 6222.5 64.5 6106.0", "quickmove 36", "closemenu", "tick 50");
        assertTrue(game.run("show 6222 64 6105").stream().anyMatch(line -> line.contains("id:\"minecraft:cooked_beef\",count:4")));
        // Without power the stove goes out.
        game.run("use 6220 64 6102", "tick 2");
        assertTrue(state(6222, 64, 6105).contains("powered=false,lit=false"));
    }

    @Test
    void poweredFreezerAndUnlitStoveKeepRawFoodRaw() {
        // Both cookers are linked and powered, but the stove is never switched on.
        game.run("tp 11000.5 64 11007.5 180 0", "place b7_furniture:light_electricity_generator 11000 63 11002 up",
                "place b7_furniture:light_fridge 11002 63 11005 up", "place b7_furniture:light_stove 11004 63 11005 up",
                "give minecraft:coal", "use 11000 64 11002");
        link(11000, 11002, 11002, 11005);
        link(11000, 11002, 11004, 11005);
        // The beef is moved with quickmove from slot 45 in the fridge menu and from slot 36 in the
        // stove menu.
        game.run("use 11000 64 11002", "tick", "give minecraft:beef 4", "use 11002 64 11005 south 11002.5 64.5 11006.0",
                "quickmove 45", "closemenu", "give minecraft:beef 4", "use 11004 64 11005 south 11004.5 64.5 11006.0",
                "quickmove 36", "closemenu", "tick 60");
        assertTrue(state(11002, 64, 11005).contains("powered=true") && state(11004, 64, 11005).contains("powered=true,lit=false"));
        // After 60 ticks, both blocks still hold all four raw beef in slot 0.
        for (String at : List.of("11002 64 11005", "11004 64 11005")) {
            assertTrue(game.run("show " + at).stream().anyMatch(line -> line.contains("Items:[{Slot:0b,id:\"minecraft:beef\",count:4}]")), at);
        }
    }

    @Test
    void cookersHeatFromFuelTheBlockBelowAndPower() {
        // Survival mode makes the clicks use up what the hand holds, so the hand counts below show
        // what each block took. The beef goes onto the grill first, then 20 coal.
        game.run("tp 6240.5 64 6100.5 0 0", "mode survival", "place b7_furniture:grill 6240 63 6102 up", "give minecraft:beef",
                "use 6240 64 6102", "give minecraft:coal 20", "use 6240 64 6102");
        // The grill takes at most 16 fuel.
        assertEquals("4 minecraft:coal", game.player.getMainHandItem().toString());
        // The frying pan stands on a magma block, while the toaster is heated only through a
        // linked generator.
        game.run("setblock 6242 64 6102 minecraft:magma_block", "place b7_furniture:frying_pan 6242 64 6102 up",
                "give minecraft:potato", "use 6242 65 6102",
                "place b7_furniture:light_toaster 6244 63 6102 up", "give minecraft:potato", "use 6244 64 6102",
                "place b7_furniture:light_electricity_generator 6244 63 6104 up", "give minecraft:coal", "use 6244 64 6104");
        link(6244, 6104, 6244, 6102);
        // After 40 ticks, the powered toaster has baked its potato.
        game.run("use 6244 64 6104", "tick 40");
        assertTrue(game.run("show 6244 64 6102").stream().anyMatch(line -> line.contains("baked_potato")));
        // 560 more ticks cook the beef on the coal-fired grill and the potato in the pan over
        // magma; clicking each block then hands back the result.
        game.run("tick 560");
        assertTrue(state(6240, 64, 6102).contains("lit=true") && state(6242, 65, 6102).contains("lit=true"));
        game.run("use 6240 64 6102");
        assertEquals("1 minecraft:cooked_beef", game.player.getMainHandItem().toString());
        game.run("give minecraft:air", "use 6242 65 6102");
        assertEquals("1 minecraft:baked_potato", game.player.getMainHandItem().toString());
        // A lava bucket burns and leaves its bucket above the grill.
        game.run("place b7_furniture:grill 6246 63 6102 up", "give minecraft:beef", "use 6246 64 6102",
                "give minecraft:lava_bucket", "use 6246 64 6102", "tick");
        // show lists item entities at the block above the grill, where the empty bucket lies.
        assertTrue(game.run("show 6246 65 6102").contains("item 1 minecraft:bucket"));
    }

    @Test
    void plateShowsOneItem() {
        // The plate holds one item: the bread goes in, and the apple is refused and stays in the
        // hand.
        game.run("tp 6260.5 64 6100.5 0 0", "place b7_furniture:white_plate 6260 63 6102 up", "give minecraft:bread",
                "use 6260 64 6102", "give minecraft:apple", "use 6260 64 6102");
        // The plate's client data carries only the bread.
        assertTrue(game.run("show 6260 64 6102").contains("client data {Item:{id:\"minecraft:bread\",count:1}}"));
        assertEquals("1 minecraft:apple", game.player.getMainHandItem().toString());
        // An empty-handed click takes the bread back off the plate.
        game.run("give minecraft:air", "use 6260 64 6102");
        assertEquals("1 minecraft:bread", game.player.getMainHandItem().toString());
    }

    @Test
    void aBrokenPlateDropsItsItemWhereItStood() {
        game.run("tp 13030.5 64 13030.5 0 0", "place b7_furniture:white_plate 13030 63 13032 up", "give minecraft:bread", "use 13030 64 13032");
        // Breaking the plate leaves its bread as an item entity at the plate's own position.
        assertTrue(game.run("break 13030 64 13032", "show 13030 64 13032").contains("item 1 minecraft:bread"));
    }

    @Test
    void addOnFuelRunsTheGenerator() {
        // The handler claims iron ingots for 30 power ticks and gives the stack one smaller as the
        // remainder.
        GeneratorFuels.register((fuelLevel, stack) -> stack.is(Items.IRON_INGOT)
                ? new GeneratorFuels.Fuel(30, stack.copyWithCount(stack.getCount() - 1)) : null);
        game.run("tp 6280.5 64 6100.5 0 0", "place b7_furniture:light_electricity_generator 6280 63 6102 up",
                "give minecraft:iron_ingot", "use 6280 64 6102", "give minecraft:air", "use 6280 64 6102", "tick 5");
        // One ingot gives only 30 power ticks: the generator runs after 5 ticks and has no fuel
        // left 30 ticks later.
        assertTrue(state(6280, 64, 6102).contains("powered=true"));
        game.run("tick 30");
        assertTrue(game.run("use 6280 64 6102").contains("[overlay] Off, 0 s of fuel left, cables 0 / 12"));
    }

    @Test
    void wiredLampLightsUntilTheFuelRunsOut() {
        // The wired ceiling lamp comes from b7_decor and is set under stone, so it hangs at 6300
        // 65 6105.
        game.run("tp 6300.5 64 6100.5 0 0", "place b7_furniture:light_electricity_generator 6300 63 6102 up",
                "setblock 6300 66 6105 minecraft:stone", "place b7_decor:lamp_ceiling_round_wired 6300 66 6105 down",
                "give minecraft:coal", "use 6300 64 6102");
        // As with the fan, this lamp's cable is made with explicit clicks, here at y 65.
        game.run("give b7_furniture:wrench", "use 6300 64 6102", "use 6300 65 6105", "give minecraft:air", "use 6300 64 6102", "tick");
        assertEquals(15, at(6300, 65, 6105).getLightEmission());
        // 6400 ticks, one coal's full count of power ticks, burn the fuel out and the lamp goes
        // dark.
        game.run("tick 6400");
        assertEquals(0, at(6300, 65, 6105).getLightEmission());
        assertTrue(game.run("use 6300 64 6102", "use 6300 64 6102").contains("[overlay] Out of fuel, 0 s of fuel left, cables 1 / 12"));
    }
}
