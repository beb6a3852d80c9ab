package de.ixvenia.dtcruinwerk.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The ruin props' client jobs: dragging parts, their contents, the language overlay and VR hands. */
class RuinsClientJobsTest {
    private final Game game = Game.start(Dist.CLIENT);


    /** A prop placed at (x, 64, 10203), the player 2.5 blocks north of it looking south. */
    private MotionBlockEntity prop(String id, int x) {
        game.run("tp " + x + ".5 64 10200.5 0 0", "place b7_ruins:" + id + " " + x + " 64 10203 north", "give minecraft:air");
        return (MotionBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(x, 64, 10203));
    }

    @Test
    void theMouseDragsADrawerToWhereItIsLetGoAndAFlingGlidesOn() {
        MotionBlockEntity slow = prop("office_drawers", 10200);
        game.run("aim 10200.5 64.75 10203.0", "mouse press right", "mouse move 0 1 10", "mouse hold 5", "mouse release right", "mouse hold 20");
        MotionBlockEntity fast = prop("office_drawers", 10202);
        game.run("aim 10202.5 64.75 10203.0", "mouse press right", "mouse move 0 1 2", "mouse release right", "mouse hold 20");
        assertTrue(slow.amount(0) > 20 && slow.amount(0) < 120, () -> "held at " + slow.amount(0));
        assertTrue(fast.amount(0) > slow.amount(0) + 10, () -> "glided to " + fast.amount(0));
    }

    @Test
    void anOpenDrawerShowsItsLootRestsInTheMeshAndAClickTakesTheAimedItem() {
        prop("office_drawers", 10210);
        game.run("send b7_ruins:move_part 10210,64,10203 0 196 0.0 1", "mouse hold 40");
        List<String> out = game.run("frame").stream().filter(line -> line.contains("10210, 64, 10203")).toList();
        assertEquals(2, out.size(), out::toString);
        assertEquals("mesh at 10210, 64, 10203: 2 baked parts", out.get(0));
        // The loot lands in a random slot: aim at where the item is drawn (its centre, in pixels).
        int coal = game.player.getInventory().countItem(Items.COAL);
        String[] centre = out.get(1).replaceFirst("item 4 minecraft:coal at 10210, 64, 10203, centre (\\S+) (\\S+) (\\S+) px", "$1 $2 $3").split(" ");
        game.run("aim " + (10210 + Double.parseDouble(centre[0]) / 16) + " " + (64 + Double.parseDouble(centre[1]) / 16) + " " + (10203 + Double.parseDouble(centre[2]) / 16),
                "mouse press right", "mouse release right", "mouse hold 5");
        assertEquals(coal + 4, game.player.getInventory().countItem(Items.COAL));
        assertFalse(game.run("frame").stream().anyMatch(line -> line.startsWith("item 4 minecraft:coal at 10210")));
    }

    @Test
    void aDrawerLoadedOpenShowsItsContents() {
        prop("office_drawers", 13020);
        game.run("send b7_ruins:move_part 13020,64,10203 0 196 0.0 1", "tick 20", "send b7_ruins:move_part 13020,64,10203 0 0 0.0 1", "tick 20");
        List<String> out = game.run("load 13020 64 10203 b7_ruins:office_drawers[facing=south,open=true] {id:\"b7_ruins:furniture_motion\",Open:[I;255,0]}",
                "mouse hold 20", "frame");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("item 4 minecraft:coal at 13020, 64, 10203,")), out::toString);
    }

    @Test
    void theLanguageOverlayServesEnglishExceptOnAGermanGame() {
        List<String> out = game.run("resourcepacks");
        assertTrue(out.containsAll(List.of("  dtc_ruinwerk_language \"DTC Ruinwerk Sprache / Language\" (built-in, required, top): Signage & labels follow the game language",
                "    serves b7_ruins:lang/en_us.json")), out::toString);
        try {
            assertFalse(game.run("language de_at", "resourcepacks").contains("    serves b7_ruins:lang/en_us.json"));
        } finally {
            game.run("language en_us");
        }
    }

    @Test
    void aPhysikGripSwingsACabinetDoor() {
        MotionBlockEntity cabinet = prop("kitchen_cabinet", 10220);
        try {
            game.run("vr on", "hand main 10220.5 64.5 10202.98", "tick", "tick", "grip main on");
            assertTrue(game.run("hands").contains("  main hand at 10220.50 64.50 10202.98, closed, holding"));
            game.run("hand main 10220.5 64.5 10202.8", "mouse hold", "hand main 10220.5 64.5 10202.6", "mouse hold 2", "grip main off", "mouse hold 20");
            assertEquals(93, cabinet.amount(0), 3);
        } finally {
            game.run("grip main off", "vr off");
        }
    }
}
