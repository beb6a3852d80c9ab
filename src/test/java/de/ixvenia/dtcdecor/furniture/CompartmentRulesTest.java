/*
 * Checks how the office_desk's parts split one item list into compartments, and how writes through
 * CompartmentContainer slices land in the block entity's list. A second test places a locker and
 * checks that its furniture entry gives the block the OPEN property.
 */
package de.ixvenia.dtcdecor.furniture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** How the compartments of a piece share its one item list, and what the piece reads from furniture.json. */
class CompartmentRulesTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();

    @Test
    void compartmentsAreWholeRowSlicesOfOneList() {
        FurnitureData.Furniture desk = FurnitureData.get("office_desk");
        // Slots 9, 18 and 3 give 1, 2 and 1 rows; the loot size follows the slots, not the rows.
        assertEquals(List.of(9, 18, 9), desk.parts().stream().map(FurnitureData.Part::capacity).toList());
        // Offsets are running sums of the capacities: 0, 0+9=9, 9+18=27, 27+9=36. Asking for the
        // offset one past the last part therefore gives the list's total size.
        assertEquals(List.of(0, 9, 27, 36), List.of(desk.offset(0), desk.offset(1), desk.offset(2), desk.offset(3)));
        assertEquals(List.of("furniture/desk_m", "furniture/desk_l", "furniture/desk_s"),
                desk.parts().stream().map(FurnitureData.Part::lootTable).toList());

        game.run("setblock 2150 64 2150 b7_decor:office_desk[facing=east]");
        FurnitureBlockEntity be = (FurnitureBlockEntity) level.getBlockEntity(new BlockPos(2150, 64, 2150));
        // A piece facing east reports a yaw of 90 degrees.
        assertEquals(90, be.yaw());
        assertEquals(36, be.items().size());
        // The door slice starts at offset 9, so its slot 0 is list index 9.
        CompartmentContainer door = new CompartmentContainer(be, 1, desk.offset(1), 18);
        CompartmentContainer top = new CompartmentContainer(be, 2, desk.offset(2), 9);
        door.setItem(0, new ItemStack(Items.COAL));
        // The door slice holds slots 0 to 17, so slot 18 falls outside it and the apple is dropped
        // instead of being written into the top slice at index 27.
        door.setItem(18, new ItemStack(Items.APPLE));
        top.setItem(8, new ItemStack(Items.BREAD));
        assertTrue(be.items().get(9).is(Items.COAL));
        assertTrue(be.items().get(35).is(Items.BREAD));
        assertEquals(2, be.items().stream().filter(stack -> !stack.isEmpty()).count(), "a slot past the slice is ignored");
        // Clearing the door empties only list indexes 9 to 26. The bread at 27+8=35 survives.
        door.clearContent();
        assertTrue(be.items().get(9).isEmpty() && be.items().get(35).is(Items.BREAD));
    }

    @Test
    void pieceMarkedMovingInFurnitureJsonGetsTheOpenFlag() {
        // blocks.json does not say the locker moves; its furniture.json entry does.
        game.run("setblock 2152 64 2150 b7_decor:locker");
        assertTrue(level.getBlockState(new BlockPos(2152, 64, 2150)).hasProperty(BlockStateProperties.OPEN));
    }
}
