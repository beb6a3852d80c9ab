/*
 * Plays furniture features of b7_furniture through a client game with its integrated server.
 * Scripted commands place, use and break pieces. The tests then check block state strings, storage
 * block entity openness, command output lines and registry entries. One test sends MovePartPayload
 * packets directly, and the last checks that ids from the refurbished_furniture namespace resolve
 * to this mod's blocks, items, block entities and data components.
 */
package de.ixvenia.dtcfurniture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.item.ToolItem;
import de.ixvenia.dtcfurniture.network.MovePartPayload;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

/** The furniture jobs, played through the stand-in client with its integrated server. */
class FurnitureJobsTest {
    /**
     * JUnit creates a new instance for each test method, so this initializer runs again for every
     * test.
     */
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    /**
     * The state's string form lists every property, so tests check properties with contains or
     * startsWith.
     */
    private String state(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).toString();
    }

    private StorageBlockEntity storage(int x, int y, int z) {
        return (StorageBlockEntity) level.getBlockEntity(new BlockPos(x, y, z));
    }

    @Test
    void placedPieceFollowsLookOrFaceAndTakesWater() {
        // Yaw 90 faces west. The chair goes into the water block and takes the player's facing.
        // The camera is placed on the stone's north face, at z 1003.
        game.run("tp 1000.5 64 1000.5 90 0", "setblock 1002 64 1002 minecraft:water",
                "setblock 1002 64 1004 minecraft:stone", "place b7_furniture:oak_chair 1002 63 1002 up", "place b7_furniture:white_security_camera 1002 64 1004 north");
        assertTrue(state(1002, 64, 1002).contains("[facing=west,tucked=false,waterlogged=true]"), state(1002, 64, 1002));
        // On a wall the camera faces away from the clicked block and sits against it.
        assertTrue(game.run("show 1002 64 1003").contains("light 0, shape [5 4 9 - 11 10 16], collision [5 4 9 - 11 10 16]"));
    }

    @Test
    void tooltipListsWhatThePieceDoes() {
        assertEquals(List.of("  Oak Drawer", "  Storage: 18 slots", "  Doors and drawers move by hand"),
                game.run("tooltip b7_furniture:oak_drawer"));
    }

    @Test
    void threeTabsSplitTheCatalog() {
        assertTrue(game.run("tab b7_furniture:furniture").getFirst().startsWith("tab Furniture, icon b7_furniture:oak_chair"));
        List<String> kitchen = game.run("tab b7_furniture:kitchen");
        assertTrue(kitchen.getFirst().startsWith("tab Kitchen and Bath, icon b7_furniture:light_stove"), kitchen::toString);
        // The fridge is in the tab but its freezer is not. Placing a fridge sets the freezer
        // itself, as the fridge test shows.
        assertTrue(kitchen.contains("  1 b7_furniture:light_fridge") && !kitchen.contains("  1 b7_furniture:light_freezer"));
        assertTrue(game.run("tab b7_furniture:power").contains("  1 b7_furniture:wrench"));
    }

    @Test
    void deskRowJoinsItsNeighbours() {
        // Facing north, three pieces stand in a row from x 1010 to 1012. The two ends each join on
        // one side and the middle joins on both.
        game.run("tp 1010.5 64 1010.5 180 0", "place b7_furniture:oak_desk 1010 63 1008 up",
                "place b7_furniture:oak_desk 1011 63 1008 up", "place b7_furniture:oak_drawer 1012 63 1008 up");
        assertTrue(state(1010, 64, 1008).contains("left=true,right=false"));
        assertTrue(state(1011, 64, 1008).contains("left=true,right=true"));
        assertTrue(state(1012, 64, 1008).contains("left=false,right=true"));
    }

    @Test
    void playerSitsAndGetsOffBySneaking() {
        game.run("tp 1020.5 64 1020.5 0 0", "place b7_furniture:oak_stool 1020 63 1022 up", "give minecraft:air");
        // Using the stool mounts a seat entity just above it. Sneaking dismounts and leaves the
        // player on top.
        assertTrue(game.run("use 1020 64 1022").contains("[riding] SeatEntity at 1020.50 64.51 1022.50"));
        assertTrue(game.run("sneak on").contains("[riding] off, at 1020.50 65.00 1022.50"));
        game.run("sneak off");
    }

    @Test
    void chairTucksUnderTableAndIsNoSeatThen() {
        // The table stands at z 1031, between the player and the chair. A sneaking use pushes the
        // chair under it.
        game.run("tp 1030.5 64 1030.5 0 0", "place b7_furniture:oak_chair 1030 63 1032 up",
                "place b7_furniture:oak_table 1030 63 1031 up", "give minecraft:air", "sneak on", "use 1030 64 1032", "sneak off");
        assertTrue(state(1030, 64, 1032).contains("tucked=true"));
        assertFalse(game.run("use 1030 64 1032").stream().anyMatch(line -> line.startsWith("[riding]")));
    }

    @Test
    void clickedPartOpensWithItsMenuAndClosesWithIt() {
        game.run("tp 1040.5 64 1040.5 0 0", "place b7_furniture:oak_crate 1040 63 1042 up", "give minecraft:air");
        // 63 slots are the crate's 27 plus the player's 36.
        assertTrue(game.run("use 1040 64 1042").contains("[menu] opened ChestMenu with 63 slots"));
        assertEquals(255, storage(1040, 64, 1042).openness(0));
        // Closing the menu shuts the part. After ten ticks the block's open flag has cleared.
        game.run("closemenu", "tick 10");
        assertEquals(0, storage(1040, 64, 1042).openness(0));
        assertTrue(state(1040, 64, 1042).contains("open=false"));
    }

    @Test
    void clientMovesAPartByHand() {
        game.run("tp 1050.5 64 1050.5 0 0", "place b7_furniture:oak_drawer 1050 63 1052 up");
        BlockPos pos = new BlockPos(1050, 64, 1052);
        ClientPacketDistributor.sendToServer(new MovePartPayload(pos, 1, 100, 2f, MovePartPayload.FINAL));
        game.tick();
        assertEquals(100, storage(1050, 64, 1052).openness(1));
        // CLICK and CLOSE are bit flags combined with OR, and together they bring part 1 back to
        // 0.
        ClientPacketDistributor.sendToServer(new MovePartPayload(pos, 1, 0,
                0f, MovePartPayload.CLICK | MovePartPayload.CLOSE));
        game.tick();
        assertEquals(0, storage(1050, 64, 1052).openness(1));
    }

    @Test
    void openDoorIsPushedBackByANewNeighbour() {
        game.run("tp 1060.5 64 1059.5 0 0", "place b7_furniture:oak_storage_cabinet 1060 63 1063 up", "give minecraft:air",
                "use 1060 64 1063 north", "setblock 1060 64 1062 minecraft:stone", "tick 2");
        assertTrue(storage(1060, 64, 1063).openness(0) < 10);
        game.run("closemenu");
    }

    @Test
    void fridgeStandsOnItsFreezerAndBreaksWithIt() {
        // Placing the fridge at y 64 puts the freezer there and the fridge one block up, at y 65.
        game.run("tp 1070.5 64 1070.5 0 0", "place b7_furniture:light_fridge 1070 63 1072 up");
        assertTrue(state(1070, 64, 1072).startsWith("Block{b7_furniture:light_freezer}[facing=south"));
        assertTrue(state(1070, 65, 1072).startsWith("Block{b7_furniture:light_fridge}[facing=south"));
        // Breaking the upper half also clears the freezer below and drops a single fridge item.
        List<String> out = game.run("mode survival", "break 1070 65 1072", "show 1070 64 1072", "mode creative");
        assertTrue(out.contains("block Block{minecraft:air}") && out.contains("item 1 b7_furniture:light_fridge"), out::toString);
        // The top buildable row still takes the upper half.
        game.run("setblock 1070 317 1072 minecraft:stone", "tp 1070.5 318 1070.5 0 0", "place b7_furniture:light_fridge 1070 317 1072 up");
        assertTrue(state(1070, 319, 1072).startsWith("Block{b7_furniture:light_fridge}"));
    }

    @Test
    void trampolineTakesTheFall() {
        // y 64.625 puts the player on the trampoline's top. The fall of 12 blocks must leave
        // health unchanged.
        game.run("tp 1080.5 64 1080.5 0 0", "place b7_furniture:blue_trampoline 1080 63 1082 up", "tp 1080.5 64.625 1082.5");
        float health = game.player.getHealth();
        assertTrue(game.run("fall 12").contains("landed on Block{b7_furniture:blue_trampoline}, health " + health + " -> " + health));
    }

    @Test
    void latticeFenceMeetsItsGateAndHedgesJoin() {
        // Using the gate opens it while it stays joined to the fence to its west.
        game.run("tp 1090.5 64 1090.5 0 0", "place b7_furniture:oak_lattice_fence 1090 63 1092 up",
                "place b7_furniture:oak_lattice_fence_gate 1091 63 1092 up", "give minecraft:air", "use 1091 64 1092",
                "place b7_furniture:hedge 1090 63 1094 up", "place b7_furniture:hedge 1091 63 1094 up");
        assertTrue(state(1090, 64, 1092).contains("east=true"));
        assertTrue(state(1091, 64, 1092).contains("open=true"));
        assertTrue(state(1090, 64, 1094).contains("east=true"));
    }

    @Test
    void kitchenToolsAreSingleItems() {
        for (String tool : List.of("kitchen_knife", "spatula", "television_remote")) {
            // Each tool must be a ToolItem with a maximum stack size of 1.
            var item = BuiltInRegistries.ITEM.getValue(DtcFurniture.id(tool));
            assertInstanceOf(ToolItem.class, item);
            assertEquals(1, item.getDefaultMaxStackSize());
        }
        assertTrue(game.run("tab b7_furniture:kitchen").contains("  1 b7_furniture:kitchen_knife"));
    }

    @Test
    void refurbishedIdsLeadToThisMod() {
        // Setting a block by its refurbished_furniture id yields this mod's drawer.
        game.run("setblock 1100 64 1100 refurbished_furniture:oak_drawer");
        assertTrue(state(1100, 64, 1100).startsWith("Block{b7_furniture:oak_drawer}"));
        assertEquals(List.of("holding 1 b7_furniture:spatula"), game.run("give refurbished_furniture:spatula"));
        // Loading a saved block entity tag under the old drawer id gives a StorageBlockEntity that
        // keeps its items. Here that is 2 apples in slot 3.
        BlockEntity old = BlockEntity.loadStatic(new BlockPos(1100, 64, 1100), level.getBlockState(new BlockPos(1100, 64, 1100)),
                TagParser.parseCompoundFully("{id:\"refurbished_furniture:drawer\",Items:[{Slot:3b,id:\"minecraft:apple\",count:2}]}"),
                level.registryAccess());
        assertEquals(2, ((StorageBlockEntity) old).getItem(3).getCount());
        // The old palette_image component id resolves to this mod's legacy component type.
        assertEquals(ModRegistry.LEGACY_PALETTE_IMAGE.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(
                Identifier.fromNamespaceAndPath("refurbished_furniture", "palette_image")));
    }
}
