/*
 * Plays mouse input through the game's client and checks the results in two places. Server state
 * is read from block entities in the server level. Client drawing is read from the "frame", "show"
 * and "sounds" output lines. The tests cover drawers that are dragged, clicked and thrown, a
 * vanilla door swung by drag, items taken from an open drawer, a powered fan and its cable, the
 * wrench's pending cable, tank tints, and items on a cooker and a plate. Each test works at its
 * own coordinates.
 */
package de.ixvenia.dtcfurniture.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.contents.ContentsLayout;
import de.ixvenia.dtcfurniture.contents.ContentsRooms;
import de.ixvenia.dtcfurniture.motion.VanillaOpenings;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The furniture client's jobs, played with the mouse through the stand-in client and its integrated server. */
class FurnitureClientJobsTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    /**
     * Reads the server-side openness of one part: 0 is closed and 255 fully open, as the tests
     * assert.
     */
    private int openness(int x, int z, int part) {
        return ((StorageBlockEntity) level.getBlockEntity(new BlockPos(x, 64, z))).openness(part);
    }

    /** A drawer three blocks south of the player, its front (north) aimed at the upper drawer. */
    private void drawerAhead(int x, int z) {
        // The aim point's z of .0 is the block's north face, and a height of 0.75 picks the upper
        // drawer, part 0.
        game.run("tp " + x + ".5 64 " + (z - 3) + ".5 0 0", "place b7_furniture:oak_drawer " + x + " 63 " + z + " up", "give minecraft:air",
                "aim " + x + ".5 64.75 " + z + ".0");
    }

    private static boolean has(List<String> out, String text) {
        // Matches anywhere in a line, not only at its start.
        return out.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void holdingAndMovingTheMouseDragsTheDrawerOut() {
        drawerAhead(9100, 9103);
        // The button is still held when openness is read, so the drag is live.
        game.run("mouse press right", "mouse move 0 4 4", "mouse hold 6");
        int dragged = openness(9100, 9103, 0);
        // Strict bounds: the drawer must be partly out, neither barely moved nor fully open.
        assertTrue(dragged > 20 && dragged < 255, "openness " + dragged);
        // The drawer slides out of the front, towards the player (north).
        List<String> frame = game.run("frame");
        // x and y stay at the block centre while the third coordinate leaves 8.0, so the model
        // moved along z.
        assertTrue(frame.stream().anyMatch(line -> line.startsWith("model b7_furniture:block/oak_drawer_upper at 9100, 64, 9103, centre 8.0 8.0 ")
                && !line.contains("8.0 8.0 8.0")), frame.toString());
        // Releasing after a drag opens no menu and keeps the dragged openness; the lower drawer,
        // part 1, stays shut.
        assertFalse(has(game.run("mouse release right", "mouse hold 2"), "[menu]"));
        assertEquals(dragged, openness(9100, 9103, 0));
        assertEquals(0, openness(9100, 9103, 1));
    }

    @Test
    void aShortClickOpensTheDrawerAndItsMenu() {
        drawerAhead(9110, 9103);
        // The server acts on the click at its next tick.
        List<String> out = game.run("mouse press right", "mouse release right", "tick 1");
        assertTrue(has(out, "[swing] main hand") && has(out, "[menu] opened ChestMenu"), out.toString());
        // A short click opens the part fully, unlike a drag.
        assertEquals(255, openness(9110, 9103, 0));
        game.run("closemenu");
    }

    @Test
    void vanillaDoorOpensByClickAndSwingsByDrag() {
        game.run("tp 9120.5 64 9120.5 0 0", "setblock 9120 64 9123 minecraft:oak_door[half=lower,facing=north]",
                "setblock 9120 65 9123 minecraft:oak_door[half=upper,facing=north]", "give minecraft:air", "aim 9120.3 65.0 9123.9");
        game.run("mouse press right", "mouse release right", "tick 2");
        // Two ticks let the server handle the click before the lower half is checked.
        assertTrue(level.getBlockState(new BlockPos(9120, 64, 9123)).toString().contains("open=true"));
        // Grabbed at its open leaf and pulled part way back: the block model hides and the leaf is
        // drawn where the hand holds it, while the server keeps the door ajar.
        game.run("aim 9120.1 65.0 9123.5", "mouse press right", "mouse move -30 0 6");
        List<String> out = game.run("show 9120 64 9123", "frame");
        assertTrue(has(out, "client model hidden") && has(out, "model Block{minecraft:oak_door}[half=upper"), out.toString());
        game.run("mouse release right", "mouse hold 4");
        // VanillaOpenings.stored holds the server's kept opening of the door; strictly between 0
        // and 255 means ajar.
        int stored = VanillaOpenings.stored(level, new BlockPos(9120, 64, 9123));
        assertTrue(stored > 0 && stored < 255, "stored " + stored);
    }

    @Test
    void aThrownDrawerGlidesOnAfterTheRelease() {
        drawerAhead(9130, 9103);
        // The release comes right after the move with no hold, so the drawer is let go while it is
        // still moving.
        game.run("mouse press right", "mouse move 0 2 2", "mouse release right");
        int released = openness(9130, 9103, 0);
        game.run("mouse hold 10");
        assertTrue(openness(9130, 9103, 0) > released, released + " -> " + openness(9130, 9103, 0));
    }

    /** The centre, in pixels from the block's corner, of the item the frame lists first. */
    private static double[] itemCentre(List<String> frame, String item) {
        // Fails with the whole frame in the message when no line shows the item.
        String line = frame.stream().filter(text -> text.startsWith("item " + item + " at ")).findFirst().orElseThrow(() -> new AssertionError(frame.toString()));
        // 7 is the length of "centre ", so the split yields the three numbers that follow.
        String[] px = line.substring(line.indexOf("centre ") + 7).split(" ");
        return new double[] {Double.parseDouble(px[0]), Double.parseDouble(px[1]), Double.parseDouble(px[2])};
    }

    @Test
    void theAimedItemInAnOpenDrawerIsShownLiftedAndTaken() {
        drawerAhead(9010, 9013);
        // The apples go into the drawer through its menu; then the hand is emptied and the upper
        // drawer is dragged open before the frame is read.
        game.run("give minecraft:apple 3", "use 9010 64 9013", "quickmove 45", "closemenu", "give minecraft:air", "aim 9010.5 64.75 9013.0",
                "mouse press right", "mouse move 0 12 6", "mouse hold 4", "mouse release right", "mouse hold 6");
        double[] shown = itemCentre(game.run("frame"), "3 minecraft:apple");
        // The player aims at the middle of the apple's slot in the drawer.
        BlockPos pos = new BlockPos(9010, 64, 9013);
        var drawer = (StorageBlockEntity) game.client.level.getBlockEntity(pos);
        var room = ContentsRooms.room(drawer, 0);
        // Builds the world box of the first placement in room 0 from the client-side block entity
        // and its visual openness, and takes its centre as the aim.
        var slot = ContentsLayout.worldBox(pos, ContentsLayout.roomToBlock(drawer.getBlockState(), drawer.partSpecs().get(0), room, drawer.visual[0]),
                ContentsClient.placements(drawer, 0, drawer.visual[0], room).getFirst()).getCenter();
        // Locale.ROOT keeps '.' as the decimal separator, whatever the default locale, so the
        // command parses.
        game.run(String.format(java.util.Locale.ROOT, "aim %.4f %.4f %.4f", slot.x, slot.y, slot.z));
        // The aimed item rises 0.6 pixel.
        assertEquals(shown[1] + 0.6, itemCentre(game.run("frame"), "3 minecraft:apple")[1], 0.11);
        game.run("mouse press right", "mouse release right", "tick 2");
        // One click takes the whole stack of 3 and empties slot 0 on the server.
        assertEquals(3, game.player.getInventory().countItem(Items.APPLE));
        assertTrue(((StorageBlockEntity) level.getBlockEntity(new BlockPos(9010, 64, 9013))).getItem(0).isEmpty());
    }

    @Test
    void poweredFanSpinsHumsAndShowsItsCable() {
        // The fan is placed downward under the stone, and the wrench's two uses link the charged
        // transformer to it; 20 ticks let it spin up.
        game.run("tp 9150.5 64 9150.5 0 0", "setblock 9150 66 9153 minecraft:stone", "place b7_furniture:oak_light_ceiling_fan 9150 66 9153 down",
                "place b7_furniture:energy_transformer 9150 63 9156 up", "energy 9150 64 9156 100000",
                "give b7_furniture:wrench", "use 9150 64 9156", "use 9150 65 9153", "give minecraft:air", "tick 20");
        List<String> frame = game.run("frame");
        assertTrue(frame.stream().anyMatch(line -> line.startsWith("model b7_furniture:block/oak_ceiling_fan_blades at 9150, 65, 9153")), frame.toString());
        // Without the wrench in hand the cable is dark: one cable, two crossed double-sided quads per segment.
        assertTrue(frame.contains("geometry entity_cutout b7_furniture:textures/entity/cable.png: 192 vertices, colour FF2A2724"), frame.toString());
        assertTrue(game.run("sounds").contains("  b7_furniture:fan_spin at 9150, 65, 9153, volume 0.25, looping"));
        // Breaking the fan must stop its looping sound within two ticks.
        game.run("break 9150 65 9153", "tick 2");
        assertFalse(has(game.run("sounds"), "fan_spin"));
    }

    @Test
    void theWrenchShowsThePendingCableFromTheMarkedNode() {
        game.run("tp 9160.5 64 9160.5 0 0", "place b7_furniture:energy_transformer 9160 63 9162 up", "give b7_furniture:wrench", "aim 9160.5 64.5 9162.0");
        List<String> out = game.run("mouse press right", "mouse release right", "tick 1", "frame");
        // One wrench click on the transformer starts a cable, which is drawn in the pending colour
        // before any second device is chosen.
        assertTrue(out.contains("[overlay] Cable started; click another device to connect")
                && out.contains("geometry entity_cutout b7_furniture:textures/entity/cable.png: 192 vertices, colour FFE0B040"), out.toString());
        // A second use on the same node cancels it.
        assertFalse(has(game.run("mouse press right", "mouse release right", "tick 1", "frame"), "geometry"));
        game.run("give minecraft:air");
    }

    @Test
    void tankBlocksAreTintedByTheirWater() {
        game.run("tp 9170.5 64 9170.5 0 0", "place b7_furniture:oak_kitchen_sink 9170 63 9172 up");
        // A clean sink gets one tint, and the same block with dirty=true gets another.
        assertTrue(game.run("show 9170 64 9172").contains("client tint FF6A8C8E"));
        game.run("setblock 9170 64 9172 b7_furniture:oak_kitchen_sink[dirty=true]");
        assertTrue(game.run("show 9170 64 9172").contains("client tint FF6E5A36"));
    }

    @Test
    void cookerAndPlateShowTheirItems() {
        // Each item is put on its piece by using it from the hand; the hand is emptied afterwards
        // so later lines act bare-handed.
        game.run("tp 9180.5 64 9180.5 0 0", "place b7_furniture:frying_pan 9180 63 9182 up", "place b7_furniture:white_plate 9182 63 9182 up",
                "give minecraft:beef", "use 9180 64 9182", "give minecraft:bread", "use 9182 64 9182", "give minecraft:air");
        List<String> frame = game.run("frame");
        assertTrue(has(frame, "item 1 minecraft:beef at 9180, 64, 9182") && has(frame, "item 1 minecraft:bread at 9182, 64, 9182"), frame.toString());
    }
}
