/*
 * Places b7_decor blocks through client commands and checks block states, shapes, drops, creative
 * tabs, the item capability and old id aliases. Results come from the command output lines and
 * from the server overworld held in level.
 */
package de.ixvenia.dtcdecor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.capabilities.Capabilities;
import de.calsator.neofab.neoforge.transfer.item.ItemResource;
import de.calsator.neofab.neoforge.transfer.transaction.Transaction;
import de.ixvenia.dtcdecor.block.CrateBlockEntity;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.junit.jupiter.api.Test;

/** The decor block jobs of b7_decor, played through the stand-in client with its integrated server. */
class DecorJobsTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    @Test
    void decorBlocksTakeFacingAttachFaceAxisAndWaterFromTheSpec() {
        // The cone goes into water, so it should come out waterlogged. The valve clicks the
        // stone's north face and lands at z 2002 as a wall piece, and the beam clicks the valve's
        // east face and lands at x 2003. "look 0 90" turns the view straight down before the
        // beacon is placed.
        List<String> out = game.run("tp 2000.5 64 2000.5 0 0", "setblock 2000 64 2002 minecraft:water",
                "place b7_decor:traffic_cone 2000 63 2002 up", "show 2000 64 2002",
                "setblock 2002 64 2003 minecraft:stone", "place b7_decor:pipe_valve 2002 64 2003 north", "show 2002 64 2002",
                "place b7_decor:wooden_beam 2002 64 2003 east", "show 2003 64 2003",
                "look 0 90", "place b7_decor:warning_beacon 2006 63 2002 up", "show 2006 64 2002");
        assertTrue(out.contains("block Block{b7_decor:traffic_cone}[facing=north,waterlogged=true]"), out::toString);
        // The north shape key has boxes of its own; the wall_north key picks the wall boxes.
        assertTrue(out.contains("light 0, shape [4 0 4 - 12 12 12][2 0 2 - 14 1 14], collision [4 0 4 - 12 12 12][2 0 2 - 14 1 14]"), out::toString);
        assertTrue(out.contains("block Block{b7_decor:pipe_valve}[face=wall,facing=north]"), out::toString);
        // The valve's box spans z 10 to 16, the south side of its block, which touches the stone
        // at z 2003.
        assertTrue(out.contains("light 0, shape [5 5 10 - 11 11 16], collision [5 5 10 - 11 11 16]"), out::toString);
        assertTrue(out.contains("block Block{b7_decor:wooden_beam}[axis=x]"), out::toString);
        // The beam's box runs the full 0 to 16 along x, matching axis=x.
        assertTrue(out.contains("light 0, shape [0 4 4 - 16 12 12], collision [0 4 4 - 16 12 12]"), out::toString);
        // Looking down, the beacon faces up; "up" has no boxes, so the "all" boxes apply.
        assertTrue(out.contains("block Block{b7_decor:warning_beacon}[facing=up]"), out::toString);
        assertTrue(out.contains("light 10, shape [5 0 5 - 11 6 11], collision [5 0 5 - 11 6 11]"), out::toString);
    }

    @Test
    void vanillaKindsBehaveLikeTheBlocksTheyBuildOn() {
        // The door is placed with a click on the top of (2010, 63, 2012), so its lower half is at
        // y 64 and its upper half, shown here, at y 65. The button is used within the same run.
        List<String> out = game.run("tp 2010.5 64 2010.5 0 0", "place b7_decor:steel_door 2010 63 2012 up",
                "show 2010 65 2012", "place b7_decor:concrete_stairs 2012 63 2012 up", "place b7_decor:plank_button 2014 63 2012 up",
                "give minecraft:air", "use 2014 64 2012", "show 2014 64 2012");
        // The door item puts up both halves; the metal door takes the iron set type and does not open by hand.
        assertTrue(out.contains("block Block{b7_decor:steel_door}[half=upper,facing=south,open=false,hinge=right,powered=false]"), out::toString);
        // Using the lower half of the steel door must leave open false.
        game.run("use 2010 64 2012");
        assertEquals("false", value(2010, 64, 2012, "open"));
        assertEquals("Block{b7_decor:concrete_stairs}", level.getBlockState(new BlockPos(2012, 64, 2012)).getBlock().toString());
        assertTrue(out.contains("block Block{b7_decor:plank_button}[facing=south,powered=true,face=floor]"), out::toString);
        // button_ticks 10 in the spec: released after ten ticks, not after the wooden default of 30.
        game.run("tick 9");
        assertEquals("false", value(2014, 64, 2012, "powered"));
    }

    @Test
    void brokenPiecesDropWhatTheirKindImplies() {
        // Survival mode makes breaks drop items. The locker is opened once before it is broken,
        // and the menu listing is printed between the two.
        List<String> out = game.run("tp 12100.5 64 12100.5 0 0", "mode survival", "place b7_decor:steel_door 12100 63 12102 up",
                "break 12100 64 12102", "show 12100 64 12102", "show 12100 65 12102",
                "setblock 12102 64 12102 b7_decor:concrete_slab[type=double]", "break 12102 64 12102", "show 12102 64 12102",
                "setblock 12104 64 12102 b7_decor:locker[facing=north]", "give minecraft:air", "use 12104 64 12102 north", "menu",
                "closemenu", "break 12104 64 12102", "place b7_decor:display_case 12106 63 12102 up", "break 12106 64 12102",
                "place b7_decor:cashregister 12108 63 12102 up", "break 12108 64 12102",
                "show 12104 64 12102", "show 12106 64 12102", "show 12108 64 12102", "mode creative");
        // Counting exact matches shows the two-block door drops one item, not one per half.
        assertEquals(1, out.stream().filter(line -> line.equals("item 1 b7_decor:steel_door")).count(), out::toString);
        // The double slab, set straight to type=double, drops 2.
        assertTrue(out.contains("item 2 b7_decor:concrete_slab"), out::toString);
        // The locker unpacks its own loot table before it is broken.
        assertTrue(out.get(out.indexOf("menu ChestMenu, 63 slots") + 1).matches("  \\d+: \\d+ minecraft:(iron_ingot|arrow)"), out::toString);
        assertTrue(out.containsAll(List.of("item 1 b7_decor:locker", "item 1 b7_decor:display_case", "item 1 b7_decor:cashregister")), out::toString);
    }

    /**
     * Finds the property by name on the block's state definition and formats its value with that
     * property's own naming, so the open flag reads "false".
     */
    private String value(int x, int y, int z, String property) {
        BlockState state = level.getBlockState(new BlockPos(x, y, z));
        return name(state, state.getBlock().getStateDefinition().getProperty(property));
    }

    /**
     * The type parameter binds the property's value type once, so getValue's result can be passed
     * back to getName.
     */
    private static <T extends Comparable<T>> String name(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    @Test
    void eachCategoryHasATabAfterTheOneBefore() {
        // Dumps all five tabs in one run so their relative order can be checked.
        List<String> out = game.run("tab b7_decor:building", "tab b7_decor:interior", "tab b7_decor:street", "tab b7_decor:lab",
                "tab b7_decor:vehicles");
        // Building is the first category, so its line carries no "after" part.
        assertTrue(out.getFirst().startsWith("tab Decor: Building, icon b7_decor:concrete_block, 10 stacks"), out::toString);
        assertTrue(out.contains("tab Decor: Interior, icon b7_decor:office_desk, after b7_decor:building, 6 stacks"), out::toString);
        // Categories come in enum order: building, interior, street, vehicles, lab, military, debris.
        assertTrue(out.contains("tab Decor: Vehicles, icon b7_decor:frachtkiste_holz, after b7_decor:street, 2 stacks"), out::toString);
        assertTrue(out.contains("tab Decor: Lab, icon b7_decor:pipe_valve, after b7_decor:vehicles, 2 stacks"), out::toString);
    }

    @Test
    void crateKeepsItsItemsAndOffersThemToOtherMods() {
        // In the 63-slot chest menu, 27 crate slots come first and 36 player slots follow, so slot
        // 54 opens the hotbar. Quick-moving it puts the 5 coal in crate slot 0.
        List<String> out = game.run("tp 2020.5 64 2020.5 0 0", "place b7_decor:supply_crate 2020 63 2022 up",
                "give minecraft:coal 5", "use 2020 64 2022", "quickmove 54", "closemenu", "show 2020 64 2022");
        assertTrue(out.contains("[menu] opened ChestMenu with 63 slots"), out::toString);
        assertTrue(out.contains("data {id:\"b7_decor:crate\",x:2020,y:64,z:2022,Items:[{Slot:0b,id:\"minecraft:coal\",count:5}]}"), out::toString);

        BlockPos pos = new BlockPos(2020, 64, 2022);
        // Fetches the crate's item handler from its north side through Bruecke.
        var handler = Bruecke.capability(level, Capabilities.Item.BLOCK, pos, Direction.NORTH);
        assertNotNull(handler);
        // The insert is committed inside the try, before the transaction is closed.
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(64, handler.insert(ItemResource.of(new ItemStack(Items.COAL)), 64, transaction));
            transaction.commit();
        }
        // Slot 0 held 5 coal, so adding 64 fills it to 64 and leaves 5 for another slot, which is
        // why breaking drops a 64 and a 5.
        assertEquals(64, ((CrateBlockEntity) level.getBlockEntity(pos)).getItem(0).getCount());
        out = game.run("mode survival", "break 2020 64 2022", "show 2020 64 2022", "mode creative");
        assertTrue(out.contains("item 64 minecraft:coal") && out.contains("item 5 minecraft:coal"), out::toString);
    }

    @Test
    void oldDoomsdayDecorationIdsStillFindTheBlocks() {
        // Old doomsday_decoration ids resolve to the b7_decor block for setblock and to the
        // b7_decor item for give.
        List<String> out = game.run("setblock 2030 64 2030 doomsday_decoration:traffic_cone", "show 2030 64 2030",
                "give doomsday_decoration:supply_crate");
        assertTrue(out.contains("block Block{b7_decor:traffic_cone}[facing=north,waterlogged=false]"), out::toString);
        assertTrue(out.contains("holding 1 b7_decor:supply_crate"), out::toString);
        // A crate saved under the old block entity id loads as a crate.
        game.run("setblock 2032 64 2030 b7_decor:supply_crate");
        // The saved tag holds only the old id, and loadStatic must still build a CrateBlockEntity
        // from it.
        CompoundTag saved = new CompoundTag();
        saved.putString("id", "doomsday_decoration:acrate");
        BlockPos pos = new BlockPos(2032, 64, 2030);
        BlockEntity loaded = BlockEntity.loadStatic(pos, level.getBlockState(pos), saved, level.registryAccess());
        assertInstanceOf(CrateBlockEntity.class, loaded);
    }
}
