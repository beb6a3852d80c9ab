/*
 * Each test places an office desk through desk, then drives the mouse, move_part packets or VR
 * hands, and reads the drawer's openness(0) or the frame and hands dumps. Tests sit at their own x
 * so desks do not meet, and the VR tests switch grips and VR off in finally blocks so a failure
 * does not carry over.
 */
package de.ixvenia.dtcdecor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The decor furniture's client jobs: dragging and flinging parts, their animation, contents, and VR hands. */
class DecorClientJobsTest {
    private final Game game = Game.start(Dist.CLIENT);


    /** An office desk facing the player at (x, 64, 10003), the player 2.5 blocks north of it. */
    private FurnitureBlockEntity desk(int x) {
        // The hand is emptied before the desk is used.
        game.run("tp " + x + ".5 64 10000.5 0 0", "place b7_decor:office_desk " + x + " 64 10003 north", "give minecraft:air");
        return (FurnitureBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(x, 64, 10003));
    }

    @Test
    void theMouseDragsADrawerToWhereItIsLetGoAndAFlingGlidesOn() {
        FurnitureBlockEntity slow = desk(10000);
        // The slow drag is held for 5 more ticks before release, while the fast one is released
        // right after its move. Both then get 20 ticks to settle.
        game.run("aim 10000.5 64.75 10003.0", "mouse press right", "mouse move 0 1 10", "mouse hold 5", "mouse release right", "mouse hold 20");
        FurnitureBlockEntity fast = desk(10002);
        game.run("aim 10002.5 64.75 10003.0", "mouse press right", "mouse move 0 1 2", "mouse release right", "mouse hold 20");
        // The slow drawer must stop between 30 and 120, and the flung one must end at least 10
        // beyond it.
        assertTrue(slow.openness(0) > 30 && slow.openness(0) < 120, () -> "held at " + slow.openness(0));
        assertTrue(fast.openness(0) > slow.openness(0) + 10, () -> "glided to " + fast.openness(0));
    }

    @Test
    void openPartsEaseOutThenRestInTheChunkMeshAndClosedOnesFadeOut() {
        desk(10010);
        // Opening part 0 to 255 by packet and waiting 15 ticks catches the drawer while it is
        // still drawn as its own model.
        game.run("send b7_decor:move_part 10010,64,10003 0 255 0.0 1", "mouse hold 15");
        assertTrue(game.run("frame").contains("model b7_decor:block/office_desk_drawer at 10010, 64, 10003, centre 8.0 8.0 0.0 px"));
        game.run("mouse hold 40");
        // After 40 more ticks the block shows only the chunk mesh line with its 2 baked parts.
        assertEquals(List.of("mesh at 10010, 64, 10003: 2 baked parts"), frameAt("10010, 64, 10003"), "after a second at rest the parts are baked");
        // Sending 0 closes the drawer. After 12 ticks it is drawn at z centre 8.0, and after 12
        // more nothing is drawn there.
        game.run("send b7_decor:move_part 10010,64,10003 0 0 0.0 1", "mouse hold 12");
        assertTrue(frameAt("10010, 64, 10003").contains("model b7_decor:block/office_desk_drawer at 10010, 64, 10003, centre 8.0 8.0 8.0 px"),
                "closed, still drawn a while");
        game.run("mouse hold 12");
        assertTrue(frameAt("10010, 64, 10003").isEmpty());
    }

    /** What a frame draws at the block. */
    private List<String> frameAt(String pos) {
        // Matches the position followed by a colon or a comma, since mesh lines use one form and
        // model and item lines the other.
        return game.run("frame").stream().filter(line -> line.contains(" " + pos + ":") || line.contains(" " + pos + ",")).toList();
    }

    @Test
    void anOpenDrawerShowsItsItemsAndAClickTakesTheAimedOne() {
        desk(10020);
        // Puts 3 bread in slot 0 and 1 apple in slot 1, then opens the drawer fully.
        game.run("data merge block 10020 64 10003 {Items:[{Slot:0b,id:\"minecraft:bread\",count:3},{Slot:1b,id:\"minecraft:apple\",count:1}]}",
                "send b7_decor:move_part 10020,64,10003 0 255 0.0 1", "mouse hold 20");
        int bread = game.player.getInventory().countItem(Items.BREAD);
        List<String> out = game.run("frame");
        assertTrue(out.containsAll(List.of("item 3 minecraft:bread at 10020, 64, 10003, centre 8.0 10.2 -3.0 px",
                "item 1 minecraft:apple at 10020, 64, 10003, centre 8.0 10.2 3.0 px")), out::toString);
        // Aims at the bread's drawn spot. One click must take all 3 bread and remove their frame
        // line.
        game.run("aim 10020.5 64.64 10002.81", "mouse press right", "mouse release right", "mouse hold 12");
        assertEquals(bread + 3, game.player.getInventory().countItem(Items.BREAD));
        assertFalse(game.run("frame").stream().anyMatch(line -> line.startsWith("item 3 minecraft:bread")));
    }

    @Test
    void aVivecraftHandHoldingUsePullsADrawer() {
        FurnitureBlockEntity desk = desk(10030);
        try {
            // The hand starts just north of the desk face at z 10003.
            game.run("vr on", "hand main 10030.5 64.75 10002.97", "tick");
            assertTrue(game.run("mouse press right").contains("[haptic] main hand 0.03"), "the controller buzzes as the hand takes hold");
            // The hand backs from z 10002.97 to 10002.7, 0.27 blocks in steps, and the drawer
            // should end near 137.
            game.run("hand main 10030.5 64.75 10002.85", "mouse hold", "hand main 10030.5 64.75 10002.75", "mouse hold", "hand main 10030.5 64.75 10002.7",
                    "mouse hold 4", "mouse release right", "mouse hold 10");
            assertEquals(137, desk.openness(0), 3);
        } finally {
            game.run("mouse release right", "vr off");
        }
    }

    @Test
    void aPhysikGripShowsTheHandleThenDragsTheDrawerUntilLetGo() {
        FurnitureBlockEntity desk = desk(10040);
        try {
            game.run("vr on", "hand main 10040.5 64.75 10002.97", "tick", "tick");
            // With the hand open near the handle, the hands dump shows the handle's outline box.
            assertTrue(game.run("hands").contains("  main hand at 10040.50 64.75 10002.97, open, outline 10040.13 64.63 10003.00 - 10040.88 64.88 10003.88"));
            // The same moves as the mouse-held pull, but gripping with the physics grip, must
            // reach the same openness.
            game.run("grip main on", "hand main 10040.5 64.75 10002.85", "mouse hold", "hand main 10040.5 64.75 10002.75", "mouse hold",
                    "hand main 10040.5 64.75 10002.7", "mouse hold 4", "grip main off", "mouse hold 10");
            assertEquals(137, desk.openness(0), 3);
        } finally {
            game.run("grip main off", "vr off");
        }
    }
}
