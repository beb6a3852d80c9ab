/*
 * Checks the blocks that take over Macaw jobs by placing them with host commands. It reads back
 * their block-state properties and the host's "show" lines of light, shape and collision boxes.
 * Garage cells are expected to join sideways and in height into one door, with COLUMN and PART set
 * by their neighbours. BlockHpApi.damage is expected to map block HP onto GarageDoorBlock.DAMAGE
 * and ShopDoorBlock.GLASS. Every test uses its own coordinates in the one overworld.
 */
package de.ixvenia.dtcfurniture.macaw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtccore.api.BlockHpApi;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The Macaw-replacement jobs: garage doors, shop door, chain-link fence, wardrobe and their block HP. */
class MacawJobsTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    @Test
    void garageCellsJoinIntoOneDoorAndOneRowTogglesAtOnce() {
        // The second cell joins the first: the one at 4400 becomes RIGHT and its neighbour at 4401
        // LEFT. Using one cell then opens the other as well.
        game.run("tp 4400.5 64 4000.5 0 0", "place b7_furniture:garage_door_white 4400 63 4003 up",
                "place b7_furniture:garage_door_white 4401 63 4003 up", "give minecraft:air");
        assertEquals(GarageDoorBlock.Column.RIGHT, at(4400, 64, 4003).getValue(GarageDoorBlock.COLUMN));
        assertEquals(GarageDoorBlock.Column.LEFT, at(4401, 64, 4003).getValue(GarageDoorBlock.COLUMN));
        game.run("use 4400 64 4003 north");
        assertTrue(at(4401, 64, 4003).getValue(GarageDoorBlock.OPEN));
        // Once open, the cell's shape and collision shrink to the single box shown, spanning y 14
        // to 16 and z 7 to 16.
        assertTrue(game.run("show 4401 64 4003").contains("light 0, shape [0 14 7 - 16 16 16], collision [0 14 7 - 16 16 16]"));
    }

    @Test
    void cellsAreSlicedAgainWhenTheirChunkLoads() {
        // The cell is set as column=left, part=middle even though it has no neighbours. The
        // teleport and tick bring its chunk in, after which it must be re-sliced as a lone SINGLE,
        // TOP cell.
        game.run("setblock 4900 64 4100 b7_furniture:garage_door_black[column=left,part=middle]", "tp 4890.5 64 4100.5", "tick");
        assertEquals(GarageDoorBlock.Column.SINGLE, at(4900, 64, 4100).getValue(GarageDoorBlock.COLUMN));
        assertEquals(GarageDoorBlock.Part.TOP, at(4900, 64, 4100).getValue(GarageDoorBlock.PART));
    }

    @Test
    void shopDoorGlassBreaksOnlyInsideItsBand() {
        // This arrow at y 64.3 lies below the glass band and leaves the glass intact. The next one
        // at 64.8 breaks it.
        game.run("tp 4410.5 64 4000.5 0 0", "place b7_furniture:shop_door 4410 63 4003 up", "shoot 4410 64 4003 north 4410.5 64.3 4003.0");
        assertEquals(ShopDoorBlock.Glass.INTACT, at(4410, 64, 4003).getValue(ShopDoorBlock.GLASS));
        game.run("shoot 4410 64 4003 north 4410.5 64.8 4003.0");
        assertEquals(ShopDoorBlock.Glass.BROKEN, at(4410, 65, 4003).getValue(ShopDoorBlock.GLASS));
        // With broken glass the outline stays a full panel, but the collision keeps only the lower
        // 10 pixels plus two thin side strips above them. That opens the band between x 1.92 and
        // 14.08.
        assertTrue(game.run("show 4410 64 4003").contains(
                "light 0, shape [0 0 0 - 16 16 3], collision [0 0 0 - 16 10 3][0 10 0 - 1.92 16 3][14.08 10 0 - 16 16 3]"));
    }

    @Test
    void chainLinkFenceKnowsItsTop() {
        game.run("tp 4420.5 64 4000.5 0 0", "place b7_furniture:chain_link_fence 4420 63 4003 up", "sneak on",
                "place b7_furniture:chain_link_fence 4420 64 4003 up", "sneak off");
        // The second fence is placed onto the first while sneaking, and only the upper one has TOP
        // set.
        assertFalse(at(4420, 64, 4003).getValue(ChainLinkFenceBlock.TOP));
        assertTrue(at(4420, 65, 4003).getValue(ChainLinkFenceBlock.TOP));
    }

    @Test
    void macawBlocksAreListedAndTheWardrobeIsATwoHighChest() {
        // The furniture creative tab lists exactly one wardrobe entry.
        assertTrue(game.run("tab b7_furniture:furniture").contains("  1 b7_furniture:wardrobe"));
        game.run("tp 4430.5 64 4000.5 0 0", "mode survival", "place b7_furniture:wardrobe 4430 63 4003 up", "give minecraft:air");
        // Placing a wardrobe fills two cells, with the one at y 65 as its upper half. HALF is
        // compared through getValue("upper") rather than through a constant.
        assertEquals(WardrobeBlock.HALF.getValue("upper").orElseThrow(), at(4430, 65, 4003).getValue(WardrobeBlock.HALF));
        // Using the upper half opens a ChestMenu of 63 slots.
        assertTrue(game.run("use 4430 65 4003 north").contains("[menu] opened ChestMenu with 63 slots"));
        // Breaking the lower half clears the upper one too and drops a single wardrobe item.
        game.run("closemenu", "break 4430 64 4003");
        assertTrue(at(4430, 65, 4003).isAir());
        assertTrue(game.run("show 4430 64 4003").contains("item 1 b7_furniture:wardrobe"));
    }

    @Test
    void wardrobeUnderABlockedCellIsRefusedAndWipesNothing() {
        // Stone fills the cell the upper half would need, so placement is refused. The lower cell
        // stays air and the stone is not replaced.
        game.run("tp 11100.5 64 11100.5 0 0", "setblock 11100 65 11103 minecraft:stone", "place b7_furniture:wardrobe 11100 63 11103 up");
        assertTrue(at(11100, 64, 11103).isAir() && at(11100, 65, 11103).is(Blocks.STONE));
    }

    @Test
    void garageDoorShowsItsBlockHpStageOnEveryCell() {
        // The second cell is stacked while sneaking, giving a two-high door. Damaging only the top
        // cell must set HEAVY on both cells.
        game.run("tp 4440.5 64 4000.5 0 0", "sneak on", "place b7_furniture:garage_door_silver 4440 63 4003 up",
                "place b7_furniture:garage_door_silver 4440 64 4003 up", "sneak off");
        BlockHpApi.damage(level, new BlockPos(4440, 65, 4003), 800, 1.0, BlockHpApi.DamageKind.MELEE, null);
        assertEquals(GarageDoorBlock.Damage.HEAVY, at(4440, 64, 4003).getValue(GarageDoorBlock.DAMAGE));
        assertEquals(GarageDoorBlock.Damage.HEAVY, at(4440, 65, 4003).getValue(GarageDoorBlock.DAMAGE));
        // The bottom cell's heavy layout cuts a hole out of its panel.
        assertTrue(game.run("show 4440 64 4003").contains("light 0, shape [0 0 7 - 16 4 9][0 4 7 - 2 16 9][14 4 7 - 16 16 9][2 12 7 - 14 16 9],"
                + " collision [0 0 7 - 16 4 9][0 4 7 - 2 16 9][14 4 7 - 16 16 9][2 12 7 - 14 16 9]"));
    }

    @Test
    void shopDoorShattersOnBlockHpDamageAndThenAwaitsRepair() {
        game.run("tp 4450.5 64 4000.5 0 0", "place b7_furniture:shop_door 4450 63 4003 up");
        BlockPos lower = new BlockPos(4450, 64, 4003);
        // Block HP damage on the lower cell alone breaks the glass read from the upper cell and
        // leaves the door flagged for HP repair.
        BlockHpApi.damage(level, lower, 500, 1.0, BlockHpApi.DamageKind.MELEE, null);
        assertEquals(ShopDoorBlock.Glass.BROKEN, at(4450, 65, 4003).getValue(ShopDoorBlock.GLASS));
        assertTrue(ShopDoorBlock.NEEDS_HP_REPAIR.test(level, lower));
    }
}
