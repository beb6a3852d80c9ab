/*
 * Drives b7_decor furniture, mostly the office_desk, through a running game. Players act through
 * typed commands, and the client side is played by sending MovePartPayload and TakeItemPayload
 * packets. The tests then read each part's openness (0 shut, 255 fully open), the compartment
 * items and the block's OPEN state. Later tests cover the server's refusals, the client-side
 * ContentsCache of items shown in open parts, and two scripted runs whose console output is
 * matched.
 */
package de.ixvenia.dtcdecor.furniture;

import static de.ixvenia.dtcfurniture.test.SelfTestStartTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Game;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The furniture jobs of b7_decor: compartments, moving parts and their shown contents. */
class FurnitureJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so this initializer runs again for
     * every test.
     */
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    /** Sends the payloads as the client would and lets the server take them. */
    private void send(CustomPacketPayload payload, CustomPacketPayload... more) {
        ClientPacketDistributor.sendToServer(payload, more);
        // One tick lets the server handle the queued packets before the caller reads any state.
        game.tick();
    }

    private FurnitureBlockEntity desk(BlockPos pos) {
        return (FurnitureBlockEntity) level.getBlockEntity(pos);
    }

    private boolean open(BlockPos pos) {
        return level.getBlockState(pos).getValue(BlockStateProperties.OPEN);
    }

    /**
     * A list with no stacks also counts as empty, because allMatch is true on an empty stream.
     */
    private static boolean empty(List<ItemStack> stacks) {
        return stacks.stream().allMatch(ItemStack::isEmpty);
    }

    @Test
    void clickOpensACompartmentWhoseLootRollsOnce() {
        BlockPos pos = new BlockPos(2100, 64, 2102);
        // Aiming at y 64.75 hits the top of the desk, where the drawer of part 0 sits. The empty
        // hand makes the click open the compartment instead of using an item.
        List<String> out = game.run("tp 2100.5 64 2100.5 0 0", "setblock 2100 64 2102 b7_decor:office_desk[facing=north]",
                "give minecraft:air", "use 2100 64 2102 north 2100.5 64.75 2102.0");
        // 45 slots are the drawer's 9 plus the player's 36.
        assertTrue(out.contains("[menu] opened ChestMenu with 45 slots"), out::toString);
        assertEquals(255, desk(pos).openness(0));
        assertTrue(open(pos));
        assertFalse(empty(desk(pos).compartmentItems(0)), "the drawer rolled its loot table");
        // Moves the drawer's nine slots, 0 to 8, into the player's inventory so the loot can be
        // checked for a second roll.
        for (int slot = 0; slot < 9; slot++) game.run("quickmove " + slot);
        game.run("closemenu", "use 2100 64 2102 north 2100.5 64.75 2102.0");
        assertTrue(empty(desk(pos).compartmentItems(0)), "the loot is not rolled a second time");

        // Using the desk while sneaking shuts the drawer without showing a menu.
        out = game.run("closemenu", "sneak on", "use 2100 64 2102 north 2100.5 64.75 2102.0", "sneak off");
        assertEquals(0, desk(pos).openness(0));
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[menu] opened")), out::toString);

        // The door's compartment is its own slice of the one item list, behind the drawer's nine slots.
        out = game.run("give minecraft:iron_ingot 3", "use 2100 64 2102 north 2100.5 64.3 2102.0", "quickmove 45", "closemenu");
        // 54 slots are the door's 18 plus 36 player slots. In the chest layout, menu slot 45 is
        // the first hotbar slot, where the given iron is held.
        assertTrue(out.contains("[menu] opened ChestMenu with 54 slots"), out::toString);
        assertTrue(desk(pos).compartmentItems(1).stream().anyMatch(stack -> stack.is(Items.IRON_INGOT) && stack.getCount() == 3));

        // A piece the player placed rolls no loot.
        BlockPos placed = new BlockPos(2104, 64, 2102);
        // Placing onto the top face of the block at y 63 puts the desk at y 64 as a player
        // placement.
        game.run("place b7_decor:office_desk 2104 63 2102 up", "give minecraft:air", "use 2104 64 2102 north 2104.5 64.75 2102.0", "closemenu");
        assertEquals(255, desk(placed).openness(0));
        assertTrue(empty(desk(placed).compartmentItems(0)));

        // Breaking in survival drops both the compartment contents and the desk itself. The three
        // iron ingots come from the door compartment filled above.
        out = game.run("mode survival", "break 2100 64 2102", "show 2100 64 2102", "mode creative");
        assertTrue(out.contains("item 3 minecraft:iron_ingot") && out.contains("item 1 b7_decor:office_desk"), out::toString);
    }

    @Test
    void draggedAndFlungPartsMoveOnTheServer() {
        BlockPos pos = new BlockPos(2110, 64, 2112);
        game.run("tp 2110.5 64 2110.5 0 0", "setblock 2110 64 2112 b7_decor:office_desk[facing=north]");
        // A non-final packet already sets part 1 to 100 and marks the block OPEN.
        send(new MovePartPayload(pos, 1, 100, 0.8f, 0));
        assertEquals(100, desk(pos).openness(1));
        assertTrue(open(pos));
        send(new MovePartPayload(pos, 1, 180, 0.8f, MovePartPayload.FINAL));
        assertEquals(180, desk(pos).openness(1));
        // A fling shut ends in a final packet at zero; OPEN goes once the piece has settled.
        send(new MovePartPayload(pos, 1, 0, -3f, MovePartPayload.FINAL));
        assertEquals(0, desk(pos).openness(1));
        // The ten ticks give the piece time to settle so the OPEN flag can clear.
        game.run("tick 10");
        assertFalse(open(pos));
        // A click packet toggles the part and opens its compartment like a click on the block.
        send(new MovePartPayload(pos, 0, 0, 0f, MovePartPayload.CLICK));
        assertEquals(255, desk(pos).openness(0));
        assertTrue(game.run("menu").getFirst().startsWith("menu ChestMenu, 45 slots"));
        game.run("closemenu");
    }

    @Test
    void blockedPartIsPulledBackAndOpenClearsAfterTheLastClose() {
        BlockPos pos = new BlockPos(2120, 64, 2122);
        game.run("tp 2118.5 64 2120.5 0 0", "setblock 2120 64 2122 b7_decor:office_desk[facing=north]");
        // A final packet to 255 with the way clear leaves the drawer fully out.
        send(new MovePartPayload(pos, 0, 255, 1f, MovePartPayload.FINAL));
        assertEquals(255, desk(pos).openness(0));
        // The cone stands in the last half of the drawer's way: the drawer keeps half its travel.
        game.run("setblock 2120 64 2121 b7_decor:traffic_cone", "tick");
        // Half of 255 in integer steps is 127.
        assertEquals(127, desk(pos).openness(0));
        game.run("setblock 2120 64 2121 minecraft:stone", "tick");
        // Stone fills the whole way, so the drawer is forced shut. OPEN stays set until the ten
        // ticks below have passed.
        assertEquals(0, desk(pos).openness(0));
        assertTrue(open(pos));
        game.run("tick 10");
        assertFalse(open(pos));
        // Against the stone the drawer does not open at all.
        send(new MovePartPayload(pos, 0, 255, 1f, MovePartPayload.FINAL));
        assertEquals(0, desk(pos).openness(0));
    }

    @Test
    void deskDoorIsClampedByStoneInFront() {
        BlockPos pos = new BlockPos(12000, 64, 12002);
        game.run("tp 12000.5 64 12000.5 0 0", "setblock 12000 64 12002 b7_decor:office_desk[facing=north]",
                "setblock 12000 64 12001 minecraft:stone", "give minecraft:air", "use 12000 64 12002 north 12000.5 64.3 12002.0", "closemenu");
        assertEquals(0, desk(pos).openness(1), "the door does not swing through the stone");
        game.run("setblock 12000 64 12001 minecraft:air", "use 12000 64 12002 north 12000.5 64.3 12002.0", "closemenu");
        assertEquals(255, desk(pos).openness(1));
        // A single tick after the stone appears is enough for the door to be forced back to 0.
        game.run("setblock 12000 64 12001 minecraft:stone", "tick");
        assertEquals(0, desk(pos).openness(1), "stone set in front pulls the open door back");
    }

    @Test
    void everyContentsBoxShowsItsItemsWhenItsPartOpens() throws IOException {
        JsonObject boxes;
        // Reads the same contents resource that ContentsData loads, so every part listed there is
        // covered.
        try (var in = ContentsData.class.getResourceAsStream(ContentsData.RESOURCE)) {
            boxes = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Each piece goes two blocks further east, leaving a gap so neighbouring pieces cannot
        // block each other.
        int x = 12010;
        for (String id : boxes.keySet()) {
            for (String index : boxes.getAsJsonObject(id).keySet()) {
                int part = Integer.parseInt(index);
                BlockPos pos = new BlockPos(x, 64, 12012);
                game.run("tp " + x + ".5 64 12010.5 0 0", "setblock " + x + " 64 12012 b7_decor:" + id + "[facing=north]",
                        "data merge block " + x + " 64 12012 {Placed:1b,Items:[{Slot:" + FurnitureData.get(id).offset(part)
                                + "b,id:\"minecraft:apple\",count:1}]}");
                send(new MovePartPayload(pos, part, 255, 1f, MovePartPayload.FINAL));
                // The extra tick lets the contents payload reach the client cache before it is
                // read.
                game.run("tick");
                List<ItemStack> shown = ContentsCache.get(pos, part);
                assertTrue(shown != null && !empty(shown), id + " part " + part + " shows its items when open");
                x += 2;
            }
        }
    }

    @Test
    void serverRefusesMovesOutOfReachOrRangeHeldOrOverBudget() throws InterruptedException {
        BlockPos pos = new BlockPos(2140, 64, 2142);
        game.run("tp 2140.5 64 2140.5 0 0", "setblock 2140 64 2142 b7_decor:office_desk[facing=north]");
        // Both packets must be refused: one carries a NaN float and the other names part 3, while
        // the desk's parts are 0 to 2.
        send(new MovePartPayload(pos, 0, 200, Float.NaN, 0), new MovePartPayload(pos, 3, 200, 1f, 0));
        assertEquals(0, desk(pos).openness(0));
        // Moving to z 2134.5 puts the player about 7.5 blocks north of the desk's block.
        game.run("tp 2140.5 64 2134.5");
        send(new MovePartPayload(pos, 0, 200, 1f, 0));
        assertEquals(0, desk(pos).openness(0), "7 blocks from the eye is out of reach");
        game.run("tp 2140.5 64 2140.5");
        // A part shown in a compartment screen is held: the first viewer swings it open, moves are refused.
        desk(pos).viewOpened(null, 0);
        send(new MovePartPayload(pos, 0, 0, -1f, MovePartPayload.FINAL));
        assertEquals(255, desk(pos).openness(0));
        // Closing the last view pulls the held drawer back to 0.
        desk(pos).viewClosed(null, 0);
        assertEquals(0, desk(pos).openness(0));

        // 30 packets a second, then only click and final packets, 12 of them.
        Thread.sleep(1100);
        List<CustomPacketPayload> drag = new ArrayList<>();
        for (int value = 1; value <= 40; value++) drag.add(new MovePartPayload(pos, 1, value, 1f, 0));
        for (int value = 41; value <= 54; value++) drag.add(new MovePartPayload(pos, 1, value, 1f, MovePartPayload.FINAL));
        send(drag.getFirst(), drag.subList(1, drag.size()).toArray(CustomPacketPayload[]::new));
        // The first 30 drag packets pass, reaching openness 30, and values 31 to 40 are dropped.
        // Of the 14 final packets, only 12 pass, values 41 to 52, so the result is 52.
        assertEquals(52, desk(pos).openness(1));
        // The next window starts fresh for the other tests.
        Thread.sleep(1100);
    }

    @Test
    void shownContentsAreTakenByHandByClickAndByTheLootKey() {
        BlockPos pos = new BlockPos(2130, 64, 2132);
        // The x position of 2130.40625 lines the eye up with the first shown item. The merge fills
        // slots 0, 1 and 2 with 2, 1 and 3 items, 6 items in all.
        game.run("tp 2130.40625 64 2130 0 0", "setblock 2130 64 2132 b7_decor:office_desk[facing=north]",
                "data merge block 2130 64 2132 {Placed:1b,Items:[{Slot:0b,id:\"minecraft:apple\",count:2},"
                        + "{Slot:1b,id:\"minecraft:bread\",count:1},{Slot:2b,id:\"minecraft:coal\",count:3}]}");
        var inventory = game.player.getInventory();
        int before = inventory.countItem(Items.APPLE) + inventory.countItem(Items.BREAD) + inventory.countItem(Items.COAL);
        send(new MovePartPayload(pos, 0, 255, 1f, MovePartPayload.FINAL));
        game.run("tick");
        assertEquals(3, ContentsCache.get(pos, 0).stream().filter(stack -> !stack.isEmpty()).count(), "the client sees the drawer's items");

        // Aim at the front of the pulled-out drawer, where the first shown item lies.
        Vec3 eye = game.player.getEyePosition();
        // The item's spot in block units: 6.5/16 across, 10.5/16 up, and 2/16 out in front of the
        // desk face.
        Vec3 item = new Vec3(2130 + 6.5 / 16, 64 + 10.5 / 16, 2132 - 2 / 16.0);
        // The pitch is the angle from the eye down to the item. A higher eye gives a positive,
        // downward pitch.
        double pitch = Math.toDegrees(Math.atan2(eye.y - item.y, item.z - eye.z));
        // An empty-hand use while aiming at a shown item takes that item. That is why no menu
        // opens and two stacks remain.
        List<String> out = game.run("look 0 " + pitch, "give minecraft:air", "use 2130 64 2132 up");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[menu] opened")), out::toString);
        assertEquals(2, desk(pos).compartmentItems(0).stream().filter(stack -> !stack.isEmpty()).count());

        // Takes slot 1 of compartment 0, which holds the bread.
        send(new TakeItemPayload(pos, 0, 1));
        assertTrue(desk(pos).compartmentItems(0).get(1).isEmpty());
        // What Immersive Loot's loot key hands over takes the aimed item too.
        assertTrue(ContentsService.lootKey(game.player));
        game.run("tick");
        assertTrue(empty(desk(pos).compartmentItems(0)));
        assertTrue(empty(ContentsCache.get(pos, 0)), "the client no longer shows any item");
        // All three stacks are now in the inventory: 2+1+3 = 6 items.
        assertEquals(before + 6, inventory.countItem(Items.APPLE) + inventory.countItem(Items.BREAD) + inventory.countItem(Items.COAL));
    }

    @Test
    void withImmersiveLootCompartmentsOpenShowAndGiveThroughItAndDamageLocksHoldUnplacedPieces(@TempDir Path dir) throws Exception {
        // Starts a server run with the b7_loot mod through the scripted start helper. The helper
        // feeds it the command lines, joined by newlines, and returns the console text that is
        // matched below.
        String console = start(dir, "host.ServerMain", "-Dhost.mods=b7_loot", String.join("\n", "tp 14100.5 64 14100.5 0 30",
                "setblock 14100 64 14102 b7_decor:office_desk[facing=north]", "give minecraft:air", "lootkey", "show 14100 64 14102", "closemenu",
                "show 14100 64 14102", "send b7_decor:move_part 14100,64,14102 0 255 1.0 1", "look 0 32", "lootkey", "menu",
                "setblock 14104 64 14102 b7_decor:locker[facing=north]", "place b7_decor:locker 14106 63 14102 up",
                "send b7_decor:move_part 14104,64,14102 0 255 1.0 1", "send b7_decor:move_part 14106,64,14102 0 255 1.0 1", "sounds",
                "show 14104 64 14102", "show 14106 64 14102", "stop\n"));
        // The loot key's search menu swings the drawer open for its first viewer and back when closed.
        assertTrue(console.contains("[menu] opened FurnitureMenu with 63 slots\n[payload] b7_decor:contents"), console);
        // Parts lists openness per part. The drawer stands at 255 while the menu is shown, and the
        // other two parts are shut.
        assertTrue(console.contains(",LootSeed:0L,Parts:[I;255,0,0]}\n[menu] closed\n"), console);
        // After the menu closes, the client gets an empty contents payload for part 0, while the
        // block still reads open=true because it has not yet settled.
        assertTrue(console.contains("[menu] closed\n[payload] b7_decor:contents ContentsPayload[pos=BlockPos{x=14100, y=64, z=14102}, part=0, stacks=[]]\n"
                + "block Block{b7_decor:office_desk}[facing=north,open=true]"), console);
        // In the pulled drawer the loot mod's one roll is shown; the loot key takes it.
        assertTrue(console.matches("(?s).*\nloot key: handled\n\\[payload\\][^\n]*\nmenu InventoryMenu, 36 slots\n  0 \\(inventory\\): .*"), console);
        assertTrue(console.contains("minecraft:block.iron_door.close at 14104, 64, 14102"), console);
        // The locker made by setblock is unplaced. Its move packet is refused, its part stays at
        // 0, and the door-close sound is played.
        assertTrue(console.contains("x:14104,y:64,z:14102,Items:[],Looted:0,Placed:0b,LootSeed:0L,Parts:[I;0]}"), "the lock holds the unplaced locker shut");
        // The locker placed by the player moves freely to 255.
        assertTrue(console.contains("x:14106,y:64,z:14102,Items:[],Looted:0,Placed:1b,LootSeed:0L,Parts:[I;255]}"), console);
    }

    @Test
    void aDrawerSavedOpenShowsItsItemsAfterRejoinAndAClickTakesOne(@TempDir Path dir) throws Exception {
        // Runs the client main with no extra mods. The drawer is saved open, then the player
        // rejoins, holds the mouse for 10 ticks, draws a frame and clicks at the shown apples.
        String out = start(dir, "host.ClientMain", "-Dhost.mods=", String.join("\n", "tp 25000.40625 64 25000 0 0",
                "setblock 25000 64 25002 b7_decor:office_desk[facing=north]",
                "data merge block 25000 64 25002 {Placed:1b,Items:[{Slot:0b,id:\"minecraft:apple\",count:2}]}",
                "send b7_decor:move_part 25000,64,25002 0 255 1.0 1", "rejoin", "mouse hold 10", "frame",
                "look 0 27.2", "give minecraft:air", "use 25000 64 25002 up", "menu", "stop", ""));
        // Only the frame after the rejoin draws, and the click takes the shown apples instead of opening the menu.
        assertTrue(out.contains("\nitem 2 minecraft:apple at 25000, 64, 25002,") && out.contains("\n  0 (inventory): 2 minecraft:apple\n")
                && !out.contains("[menu] opened"), out);
    }
}
