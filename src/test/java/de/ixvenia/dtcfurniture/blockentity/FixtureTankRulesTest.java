/*
 * Checks that water inserted through a sink's fluid capability takes its cleanliness from the
 * host.water property. A dirty supply marks the tank dirty. Clean water keeps a tank that already
 * holds water dirty, and it only leaves the tank clean once the tank has been emptied. pour
 * inserts 500 water in a committed root transaction and then resets the property.
 */
package de.ixvenia.dtcfurniture.blockentity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.capabilities.Capabilities;
import de.calsator.neofab.neoforge.transfer.fluid.FluidResource;
import de.calsator.neofab.neoforge.transfer.transaction.Transaction;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.Test;

/** Water poured in from outside takes its cleanliness from the supply. */
class FixtureTankRulesTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();

    private void pour(BlockPos pos, String supply) {
        System.setProperty("host.water", supply);
        // The insert runs inside a root transaction, which is committed before try-with-resources
        // closes it.
        try (Transaction transaction = Transaction.openRoot()) {
            // The lookup passes null as the side and inserts 500 units of plain water.
            Bruecke.capability(level, Capabilities.Fluid.BLOCK, pos, null).insert(FluidResource.of(Fluids.WATER), 500, transaction);
            transaction.commit();
        } finally {
            System.setProperty("host.water", "clean");
        }
    }

    @Test
    void dirtySupplyTaintsAndCleanOnlyClearsAnEmptyTank() {
        game.run("place b7_furniture:oak_kitchen_sink 5600 63 5600 up");
        BlockPos pos = new BlockPos(5600, 64, 5600);
        FixtureBlockEntity sink = (FixtureBlockEntity) level.getBlockEntity(pos);
        pour(pos, "dirty");
        // Dirtiness shows both on the block entity and as dirty=true in the block state.
        assertTrue(sink.isDirty() && level.getBlockState(pos).toString().contains("dirty=true"));
        pour(pos, "clean");
        assertTrue(sink.isDirty(), "clean water into a dirty tank stays dirty");
        // Draining the full capacity empties the tank whatever amount it held.
        sink.drain(sink.capacity());
        pour(pos, "clean");
        assertFalse(sink.isDirty());
    }
}
