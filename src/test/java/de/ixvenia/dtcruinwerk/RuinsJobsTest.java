/*
 * Plays the b7_ruins props through an in-process game by text commands. It checks the printed
 * lines, the block entities on the integrated server and the player's inventory. Each test works
 * at its own coordinates. The last two tests start a separate server process with the loot mod
 * switch and match its whole console output, because their commands run there and not in this
 * game.
 */
package de.ixvenia.dtcruinwerk;

import static de.ixvenia.dtcfurniture.test.SelfTestStartTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.ixvenia.dtcruinwerk.contents.ContentsCache;
import de.ixvenia.dtcruinwerk.contents.TakeItemPayload;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;
import de.ixvenia.dtcruinwerk.motion.MovePartPayload;

import host.Game;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ruin prop jobs of b7_ruins, played through the stand-in client with its integrated server. */
class RuinsJobsTest {
    private final Game game = Game.start(Dist.CLIENT);


    /**
     * Reads the server-side block entity at y 64 and casts it, so a block entity of another class
     * there throws ClassCastException.
     */
    private MotionBlockEntity motion(int x, int z) {
        return (MotionBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(x, 64, z));
    }

    /**
     * Counts across the whole inventory, so tests compare against a count taken before the action
     * rather than an absolute number.
     */
    private int count(Item item) {
        return game.player.getInventory().countItem(item);
    }

    @Test
    void propsComeFromTheCatalogWithItemsTooltipsAndTab() {
        List<String> out = game.run("tab b7_ruins:main", "tooltip b7_ruins:glass_showcase", "tooltip b7_ruins:fire_barrel",
                "tp 3000.5 64 3000.5 0 0", "place b7_ruins:office_drawers 3000 63 3002 up", "show 3000 64 3002");
        // The tab summary line comes first, with its title, its icon and the number of stacks it
        // lists.
        assertEquals("tab Ruins, icon b7_ruins:wooden_crate, 8 stacks", out.getFirst());
        // old_crate, which the catalog marks as a legacy twin, must not appear as a tab stack.
        assertFalse(out.contains("  1 b7_ruins:old_crate"), out::toString);
        // The showcase has comps but no "compartments" count: its loot line still shows.
        assertTrue(out.containsAll(List.of("  A shop counter with a glass lid", "  May hold goods", "  A barrel with a fire burning inside")), out::toString);
        // The fire barrel has no loot line, so an untranslated loot key in its tooltip would show
        // up here.
        assertFalse(out.contains("  block.b7_ruins.fire_barrel.loot"), out::toString);
        // Looking south the front faces north; "turn" 2 turns the facing back to south.
        assertTrue(out.contains("block Block{b7_ruins:office_drawers}[facing=south,open=false]"), out::toString);
    }

    @Test
    void propsHaveTheirShapeCollisionLightAndFire() {
        List<String> out = game.run("tp 3020.5 64 3020.5 0 0", "place b7_ruins:fire_barrel 3020 63 3022 up",
                "place b7_ruins:rubble_pile 3022 63 3022 up", "show 3020 64 3022", "show 3022 64 3022", "particles", "tick 60", "particles");
        // The fire barrel gives full light and a 12 by 14 by 12 pixel box, used for both its shape
        // and its collision.
        assertTrue(out.contains("light 15, shape [2 0 2 - 14 14 14], collision [2 0 2 - 14 14 14]"), out::toString);
        // The rubble pile is a 3-pixel slab with no collision and no light.
        assertTrue(out.contains("light 0, shape [0 0 0 - 16 3 16], collision none"), out::toString);
        // Particles are listed before and after 60 ticks. Flames appear at the barrel's block, and
        // smoke appears somewhere with a y that starts with 6.
        assertTrue(out.stream().anyMatch(line -> line.endsWith(" flame at 3020, 64, 3022")), out::toString);
        assertTrue(out.stream().anyMatch(line -> line.contains(" large_smoke at 3020, 6")), out::toString);
    }

    @Test
    void searchingACrateFillsItOnceAndKeepsWhatIsLeft() {
        List<String> out = game.run("tp 3040.5 64 3040.5 0 0", "place b7_ruins:wooden_crate 3040 63 3042 up", "give minecraft:air",
                "use 3040 64 3042 north", "menu");
        assertTrue(out.contains("[menu] opened ChestMenu with 45 slots"), out::toString);
        // The pattern matches only one-digit slots, 0 to 9, that hold a single bread. The fresh
        // crate rolls two of them.
        List<String> loot = out.stream().filter(line -> line.matches("  \\d: 1 minecraft:bread")).toList();
        assertEquals(2, loot.size(), out::toString);
        // For example, "  3: 1 minecraft:bread" strips to "3: 1 minecraft:bread" and splits to
        // slot 3.
        int slot = Integer.parseInt(loot.getFirst().strip().split(":")[0]);
        int bread = count(Items.BREAD);
        // Quick-moving takes that bread. Reopening must not roll the crate again, so exactly one
        // bread is left.
        out = game.run("quickmove " + slot, "closemenu", "use 3040 64 3042 north", "menu");
        assertEquals(1, out.stream().filter(line -> line.matches("  \\d: 1 minecraft:bread")).count(), out::toString);
        assertEquals(bread + 1, count(Items.BREAD));
        game.run("closemenu");
    }

    @Test
    void clickingAMovingPartOpensItOrSaysItIsBlocked() {
        List<String> out = game.run("tp 3060.5 64 3060.5 0 0", "place b7_ruins:kitchen_cabinet 3060 63 3062 up", "give minecraft:air",
                "use 3060 64 3062 north", "show 3060 64 3062");
        // A plain click on the cabinet opens its 54-slot menu and also swings part 0 fully open:
        // 255 on the server and open=true on the client.
        assertTrue(out.contains("[menu] opened ChestMenu with 54 slots"), out::toString);
        assertTrue(out.contains("client block Block{b7_ruins:kitchen_cabinet}[facing=north,open=true]"), out::toString);
        assertEquals(255, motion(3060, 3062).amount(0));
        // A sneaking click closes it instead. After 10 ticks the part is at 0 and the block state
        // is open=false.
        out = game.run("closemenu", "sneak on", "use 3060 64 3062 north", "sneak off", "tick 10", "show 3060 64 3062");
        assertEquals(0, motion(3060, 3062).amount(0));
        assertTrue(out.contains("block Block{b7_ruins:kitchen_cabinet}[facing=north,open=false]"), out::toString);

        // Stone one block north, in front of the north-facing door, blocks the swing. Only the
        // overlay message appears, and no menu opens.
        out = game.run("setblock 3060 64 3061 minecraft:stone", "use 3060 64 3062 north");
        assertTrue(out.contains("[overlay] Something is in the way"), out::toString);
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[menu]")), out::toString);
    }

    @Test
    void draggedPartsMoveOnTheServerAndStopAtObstacles() {
        game.run("tp 3080.5 64 3080.5 0 0", "place b7_ruins:office_drawers 3080 63 3082 up");
        BlockPos pos = new BlockPos(3080, 64, 3082);
        // Part 1 goes to 120 without FINAL, and one tick delivers the packet to the integrated
        // server.
        ClientPacketDistributor.sendToServer(new MovePartPayload(pos, 1, 120, 0.4f, 0));
        game.tick();
        assertEquals(120, motion(3080, 3082).amount(1));
        // Part 0 goes fully out, this time with FINAL.
        ClientPacketDistributor.sendToServer(new MovePartPayload(pos, 0, 255, 0.4f, MovePartPayload.FINAL));
        game.tick();
        assertEquals(255, motion(3080, 3082).amount(0));
        // A block set in front pulls both drawers back to where they are free.
        List<String> out = game.run("setblock 3080 64 3081 minecraft:stone", "tick 2", "show 3080 64 3082");
        // Two ticks after the stone is set, part 0 has gone from 255 to 8. The client data shows
        // that part 1 has also dropped from 120 to 8.
        assertEquals(8, motion(3080, 3082).amount(0));
        assertTrue(out.contains("client data {Open:[I;8,8]}"), out::toString);
    }

    @Test
    void itemsInAnOpenedDrawerAreShownAndTaken() {
        // The two uses aim at y 64.75 and y 64.25, the upper and lower drawer, and each is opened
        // and closed once. After that, the client cache for part 0 holds four coal.
        game.run("tp 3100.5 64 3100.0 0 0", "place b7_ruins:office_drawers 3100 63 3102 up", "give minecraft:air",
                "use 3100 64 3102 north 3100.5 64.75 3102.0", "closemenu", "use 3100 64 3102 north 3100.5 64.25 3102.0", "closemenu");
        BlockPos pos = new BlockPos(3100, 64, 3102);
        int coal = count(Items.COAL);
        assertTrue(ContentsCache.get(pos, 0).stream().anyMatch(stack -> stack.is(Items.COAL) && stack.getCount() == 4));
        // Aiming down at the coal in the upper drawer, a right click takes it instead of using the block.
        List<String> out = game.run("look 0 28", "use 3100 64 3102 north");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[menu]")), out::toString);
        // The four coal from part 0 reach the inventory, and every cached slot of part 0 is empty.
        assertEquals(coal + 4, count(Items.COAL));
        assertTrue(ContentsCache.get(pos, 0).stream().allMatch(ItemStack::isEmpty));
        // Finds the index of the first non-empty cached stack of part 1, which a TakeItemPayload
        // for that slot then takes.
        int slot = ContentsCache.get(pos, 1).indexOf(ContentsCache.get(pos, 1).stream().filter(s -> !s.isEmpty()).findFirst().orElseThrow());
        ClientPacketDistributor.sendToServer(new TakeItemPayload(pos, 1, slot));
        game.tick();
        // That stack was also four coal, which makes eight in all.
        assertEquals(coal + 8, count(Items.COAL));
    }

    @Test
    void breakingAPropDropsItsStoredLoot() {
        // The menu is opened first, then the prop is broken in survival so that it drops. Creative
        // mode is restored before the spot is shown.
        List<String> out = game.run("tp 3120.5 64 3120.5 0 0", "place b7_ruins:glass_showcase 3120 63 3122 up", "give minecraft:air",
                "use 3120 64 3122 up", "closemenu", "mode survival", "break 3120 64 3122", "mode creative", "show 3120 64 3122");
        assertTrue(out.contains("[menu] opened ChestMenu with 45 slots"), out::toString);
        // Three separate single iron ingots drop, together with the showcase item itself.
        assertEquals(3, out.stream().filter(line -> line.equals("item 1 minecraft:iron_ingot")).count(), out::toString);
        assertTrue(out.contains("item 1 b7_ruins:glass_showcase"), out::toString);
    }

    @Test
    void oldAndRetiredIdsStillLoad() {
        // Two old item ids are given and three old block ids are set, then each block is shown.
        List<String> out = game.run("give zcraft_decorations:old_crate", "give b7_ruins:box", "setblock 3140 64 3140 zcraft_decorations:old_crate",
                "setblock 3141 64 3140 b7_ruins:box", "setblock 3142 64 3140 b7_ruins:drawers", "show 3140 64 3140", "show 3141 64 3140", "show 3142 64 3140");
        // A stand-in has no item: its old item id gives the base prop.
        // A retired id's item gives its replacement.
        assertEquals(List.of("holding 1 b7_ruins:wooden_crate", "holding 1 b7_ruins:wooden_crate"), out.subList(0, 2));
        // The old_crate block keeps its own id. box becomes wooden_crate with leer=0, and drawers
        // becomes office_drawers, closed.
        assertTrue(out.containsAll(List.of("block Block{b7_ruins:old_crate}[facing=north]", "block Block{b7_ruins:wooden_crate}[facing=north,leer=0]",
                "block Block{b7_ruins:office_drawers}[facing=north,open=false]")), out::toString);
    }

    @Test
    void withImmersiveLootPropsAreSearchedThroughIt(@TempDir Path dir) throws Exception {
        // The commands are joined with newlines, and the final "stop\n" ends the process. The
        // drawers are pulled fully open by a move_part command before the loot key is pressed.
        String console = start(dir, "host.ServerMain", "-Dhost.mods=b7_loot", String.join("\n", "tp 14200.5 64 14200.5 0 30",
                "place b7_ruins:kitchen_cabinet 14200 63 14202 up", "give minecraft:air", "lootkey", "show 14200 64 14202", "closemenu", "show 14200 64 14202",
                "place b7_ruins:office_drawers 14204 63 14202 up", "tp 14204.5 64 14200.0 0 28", "give minecraft:air",
                "send b7_ruins:move_part 14204,64,14202 0 255 1.0 1", "lootkey", "menu", "stop\n"));
        // The search menu opens the cabinet door while it is shown.
        assertTrue(console.contains("[menu] opened FurnitureMenu with 63 slots\n[payload] b7_ruins:contents"), console);
        // Shown while the search menu is open, the cabinet's part 0 is at 255. After the menu
        // closes it is back at 0.
        assertTrue(console.contains("x:14200,y:64,z:14202,Open:[I;255]}\n[menu] closed\n"), console);
        assertTrue(console.contains("x:14200,y:64,z:14202,Open:[I;0]}\n"), console);
        // The loot key takes what the loot mod rolled into the pulled drawer.
        assertTrue(console.matches("(?s).*\nloot key: handled\n\\[payload\\][^\n]*\nmenu InventoryMenu, 36 slots\n  0 \\(inventory\\): .*"), console);
    }

    @Test
    void withImmersiveLootTheLootKeySearchesAStaticCrateOnce(@TempDir Path dir) throws Exception {
        // The loot key is pressed three times: twice on the crate, each time followed by menu and
        // closemenu, then once on the stone set in its place.
        String console = start(dir, "host.ServerMain", "-Dhost.mods=b7_loot", String.join("\n", "tp 21000.5 64 21000.5 0 30",
                "place b7_ruins:wooden_crate 21000 63 21002 up", "give minecraft:air", "lootkey", "menu", "closemenu", "lootkey", "menu", "closemenu",
                "setblock 21000 64 21002 minecraft:stone", "lootkey", "stop\n"));
        // The crate has no block entity: b7_ruins' adapter leaves it to the loot mod, which rolls it once and keeps it; stone has no adapter.
        String search = "loot key: handled\n\\[menu\\] opened FurnitureMenu with 63 slots\nmenu FurnitureMenu, 63 slots\n";
        // Group 1 captures the slot lines of the first search, and \1 demands identical lines the
        // second time, which proves the roll is kept. The (?s) flag lets .* span lines.
        assertTrue(console.matches("(?s).*\n" + search + "((?:  \\d+: [^\n]*\n)+)\\[menu\\] closed\n" + search + "\\1\\[menu\\] closed\nloot key: not handled\n.*"), console);
    }
}
