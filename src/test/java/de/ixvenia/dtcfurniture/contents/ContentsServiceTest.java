/*
 * Checks the items shown in open storage and the ways of taking them. Loot is rolled at the first
 * show. Items are shown only while a part is open. The server takes at most one item per tick, and
 * only from open parts. A right-click on a shown item takes it. State is sent again after a
 * rejoin. Some tests send MovePartPayload and TakeItemPayload straight from the client. Others run
 * a separate server or client through start and read its console. The last test checks the layout
 * and pick arithmetic directly.
 */
package de.ixvenia.dtcfurniture.contents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static de.ixvenia.dtcfurniture.test.SelfTestStartTest.start;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.network.MovePartPayload;
import de.ixvenia.dtcfurniture.network.TakeItemPayload;

import host.Game;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Items shown in open drawers, and taking them out. */
class ContentsServiceTest {
    private final Game game = Game.start(Dist.CLIENT);


    /** Places a drawer in front of the player with apples in slot 0, bread in 2 and coal in 9 (part 1). */
    private StorageBlockEntity drawer(int x, int z) {
        // The drawer stands two blocks south of the player, and data merge fills its slots
        // directly.
        game.run("tp " + x + ".5 64 " + z + ".5 0 0", "give minecraft:air", "place b7_furniture:oak_drawer " + x + " 63 " + (z + 2) + " up",
                "data merge block " + x + " 64 " + (z + 2) + " {Items:[{Slot:0b,id:\"minecraft:apple\",count:3},"
                        + "{Slot:2b,id:\"minecraft:bread\",count:1},{Slot:9b,id:\"minecraft:coal\",count:1}]}");
        return (StorageBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(x, 64, z + 2));
    }

    private List<String> drag(StorageBlockEntity drawer, int value) {
        // Sends a final move of part 0 to the given openness; the tick after it lets the server
        // apply it.
        ClientPacketDistributor.sendToServer(new MovePartPayload(drawer.getBlockPos(), 0, value, 1f, MovePartPayload.FINAL));
        return game.run("tick");
    }

    private static boolean has(List<String> out, String start) {
        // Matches only at the start of a line, unlike the contains checks in other tests.
        return out.stream().anyMatch(line -> line.startsWith(start));
    }

    @Test
    void firstShowFillsTheLootAndRemovalHidesIt() {
        game.run("tp 7400.5 64 7400.5 0 0", "place b7_furniture:oak_drawer 7400 63 7402 up",
                "data merge block 7400 64 7402 {LootTable:\"b7_decor:furniture/desk_s\"}");
        var drawer = (StorageBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(7400, 64, 7402));
        drag(drawer, 255);
        // Once it has slid open, the client shows what the upper drawer (slots 0 to 8) got.
        List<String> out = game.run("mouse hold 10", "frame");
        // A loot roll may leave the upper slots empty, so the frame must show items exactly when
        // slots 0 to 8 got any.
        assertEquals(java.util.stream.IntStream.range(0, 9).anyMatch(slot -> !drawer.getItem(slot).isEmpty()),
                out.stream().anyMatch(line -> line.startsWith("item ") && line.contains(" at 7400, 64, 7402,")), out::toString);
        // An Items list in the block's data shows the loot table has been rolled into real slots.
        assertTrue(has(game.run("show 7400 64 7402"), "data {id:\"b7_furniture:storage\",x:7400,y:64,z:7402,Items:[{Slot:"),
                "rolled from its loot table");
        // Breaking the drawer removes every item drawn at its position.
        out = game.run("break 7400 64 7402", "frame");
        assertFalse(out.stream().anyMatch(line -> line.contains(" at 7400, 64, 7402,")), out::toString);
    }

    @Test
    void shownItemsAreTakenByHandOncePerTickFromOpenPartsOnly() {
        StorageBlockEntity drawer = drawer(7450, 7450);
        drag(drawer, 255);
        BlockPos pos = drawer.getBlockPos();
        // Both takes arrive before the same tick, so only the first is applied: the apples leave
        // and the bread stays.
        ClientPacketDistributor.sendToServer(new TakeItemPayload(pos, 0, 0), new TakeItemPayload(pos, 0, 2));
        game.tick();
        assertEquals(3, game.player.getInventory().countItem(Items.APPLE));
        assertTrue(drawer.getItem(2).is(Items.BREAD), "a second take in the same tick");
        // Slot 9 is refused twice: asked through part 1, which is closed, and asked through part
        // 0, which it doesn't belong to.
        ClientPacketDistributor.sendToServer(new TakeItemPayload(pos, 1, 9));
        game.run("tick", "tick");
        ClientPacketDistributor.sendToServer(new TakeItemPayload(pos, 0, 9));
        game.run("tick");
        assertTrue(drawer.getItem(9).is(Items.COAL), "a closed part and a slot of another part");
        // The bread that was not taken is still drawn in the open drawer.
        assertTrue(game.run("mouse hold 10", "frame").stream().anyMatch(line -> line.startsWith("item 1 minecraft:bread at 7450, 64, 7452,")));
        // Closing part 0 hides everything it showed.
        drag(drawer, 0);
        List<String> out = game.run("mouse hold 10", "frame");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("item ") && line.contains(" at 7450, 64, 7452,")), out::toString);
    }

    @Test
    void rightClickOnAShownItemTakesItInsteadOfUsingTheDrawer() {
        StorageBlockEntity drawer = drawer(7500, 7500);
        drag(drawer, 255);
        // Pitching 40 degrees down aims at a shown item, so the use takes the apples rather than
        // opening the menu.
        List<String> out = game.run("look 0 40", "use 7500 64 7502");
        assertFalse(has(out, "[menu] opened"), out::toString);
        assertTrue(drawer.getItem(0).isEmpty());
        // The view is reset so later lines aim straight ahead again.
        game.run("look 0 0");
    }

    @Test
    void withImmersiveLootItFillsTheShownDrawerAndItsLootKeyTakesTheAimedItem(@TempDir Path dir) throws Exception {
        // Runs a server with b7_loot, opens part 0 fully by payload, looks down at the item,
        // presses the loot key and prints the block data and the menu.
        String console = start(dir, "host.ServerMain", "-Dhost.mods=b7_loot", String.join("\n", "tp 14000.5 64 14000.5 0 0",
                "place b7_furniture:oak_drawer 14000 63 14002 up", "data merge block 14000 64 14002 {Items:[{Slot:0b,id:\"minecraft:apple\",count:3}]}",
                "send b7_furniture:move_part 14000,64,14002 0 255 1.0 1", "look 0 40", "lootkey", "show 14000 64 14002", "menu", "stop\n"));
        assertTrue(console.contains("loot key: handled\n") && console.contains("  0 (inventory): 3 minecraft:apple\n"), console);
        // The loot mod's one roll went into a free slot of the drawer and stays there.
        assertTrue(console.matches("(?s).*\ndata \\{id:\"b7_furniture:storage\",x:14000,y:64,z:14002,Items:\\[\\{Slot:\\d+b,[^]]*\\],Parts:\\[I;255,0\\]\\}\n.*"), console);
    }

    @Test
    void afterLeavingAndJoiningTheServerSendsContentsAndOpeningsAgainAndCableStartsAreForgotten(@TempDir Path dir) throws Exception {
        // An empty host.mods loads no extra mods; before rejoining, the wrench starts a cable at
        // the generator, and after it the lamp is clicked.
        String out = start(dir, "host.ClientMain", "-Dhost.mods=", String.join("\n", "tp 13060.5 64 13060.5 0 0",
                "place b7_furniture:oak_drawer 13062 63 13062 up", "data merge block 13062 64 13062 {Items:[{Slot:0b,id:\"minecraft:apple\",count:3}]}",
                "send b7_furniture:move_part 13062,64,13062 0 255 1.0 1", "setblock 13064 64 13063 minecraft:oak_door[facing=north]",
                "setblock 13064 65 13063 minecraft:oak_door[facing=north,half=upper]", "send b7_furniture:move_part 13064,64,13063 -1 120 1.0 0",
                "place b7_furniture:light_electricity_generator 13060 63 13062 up", "setblock 13060 66 13065 minecraft:stone",
                "place b7_decor:lamp_ceiling_round_wired 13060 66 13065 down", "give b7_furniture:wrench", "use 13060 64 13062",
                "rejoin", "use 13060 65 13065", "mouse hold 10", "frame", "stop", ""));
        // From the cable started before leaving: the lamp starts a cable of its own, and the frame shows what was sent again.
        String after = out.substring(out.indexOf("[overlay] Cable started"));
        assertTrue(after.contains("\n[overlay] Cable started; click another device to connect\n") && after.contains("item 3 minecraft:apple at 13062, 64, 13062,")
                && after.contains("model Block{minecraft:oak_door}[half=lower,facing=north,open=false,hinge=left,powered=false] at world, centre 13064.39"), out);
    }

    @Test
    void layoutStacksLevelsUpToTheRoomTopAndPickTakesTheNearest() {
        // 30 apples are laid out, but only 24 are placed: two levels of 4 × 3 cells.
        var room = new ContentsRooms.Room(new double[] {0, 0, 0, 12, 1.5, 8}, false, false);
        var many = ContentsLayout.layout(room, Collections.nCopies(30, new ItemStack(Items.APPLE)), 0, BlockPos.ZERO);
        // 4 x 3 cells a level; a third level would stand above the room top.
        assertEquals(24, many.size());
        var two = ContentsLayout.layout(room, List.of(new ItemStack(Items.APPLE), new ItemStack(Items.BREAD)), 5, BlockPos.ZERO);
        // The ray crosses the block from x 1 to x -1 at a height of 0.3 px and a depth of 4 px.
        double y = 0.3 / 16, z = 4 / 16.0;
        double[] pick = ContentsLayout.pick(BlockPos.ZERO, new Matrix4f(), two, new Vec3(1, y, z), new Vec3(-1, y, z));
        // pick[0] is 6 although only two items were laid out, so it carries a slot number offset
        // by the 5 passed to layout, not a list index.
        assertEquals(6, (int) pick[0]);
    }
}
