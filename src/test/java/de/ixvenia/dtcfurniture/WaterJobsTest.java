/*
 * Plays the mod's water fixtures (sinks, a toilet and a bath) through a client Game. It checks
 * each fixture's stored amount, its fill and dirty state properties and the overlay lines the
 * clicks print, and it also calls the water-supply and fluid-capability APIs directly. Taps ask
 * WaterSupply, which answers from registered providers. The host's provider reads the system
 * property host.water when asked, and that property is shared by the whole JVM, so every test that
 * changes it sets it back to clean in a finally block. Provider answers are strings of a kind and
 * an optional detail separated by a bar.
 */
package de.ixvenia.dtcfurniture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.fml.InterModComms;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.event.lifecycle.InterModProcessEvent;
import de.calsator.neofab.neoforge.capabilities.Capabilities;
import de.calsator.neofab.neoforge.transfer.fluid.FluidResource;
import de.calsator.neofab.neoforge.transfer.transaction.Transaction;
import de.ixvenia.dtcfurniture.api.water.WaterSupply;
import de.ixvenia.dtcfurniture.blockentity.FixtureBlockEntity;

import host.Game;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.Test;

/**
 * The water jobs, played through the stand-in client: fixtures take and give water, taps fill
 * from the supply, drains, flushes and baths. The tests' start gives {@code -Dhost.water=clean}
 * (the host's provider, sent by IMC) and has b7_cities installed, whose waterworks are asked first.
 */
class WaterJobsTest {
    /**
     * JUnit makes a new instance of this class for each test method, so each test starts its own
     * Game.
     */
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    private String state(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).toString();
    }

    /**
     * Casts the block entity at the position, so callers must name a fixture block, such as the
     * bath's head, which holds its tank.
     */
    private FixtureBlockEntity fixture(int x, int y, int z) {
        return (FixtureBlockEntity) level.getBlockEntity(new BlockPos(x, y, z));
    }

    @Test
    void bucketAndBottleMoveWater() {
        // A water bucket puts 1000 into the sink.
        game.run("tp 5000.5 64 5000.5 0 0", "place b7_furniture:oak_kitchen_sink 5000 63 5002 up", "give minecraft:water_bucket", "use 5000 64 5002");
        assertEquals(1000, fixture(5000, 64, 5002).amount());
        // In survival the bottle is actually filled, taking 250 and leaving 750; creative mode is
        // restored afterwards.
        game.run("mode survival", "give minecraft:glass_bottle", "use 5000 64 5002", "mode creative");
        assertEquals(750, fixture(5000, 64, 5002).amount());
        assertTrue(game.player.getMainHandItem().is(Items.POTION));
        // An empty bucket takes water only when 1000 is there, so at 750 nothing changes.
        game.run("give minecraft:bucket", "use 5000 64 5002");
        assertEquals(750, fixture(5000, 64, 5002).amount(), "a bucket needs 1000");
    }

    @Test
    void tapFillsFromTheSupplyUntilFull() {
        // The host's provider, sent by IMC, answers clean.
        game.run("tp 5010.5 64 5010.5 0 0", "place b7_furniture:oak_kitchen_sink 5010 63 5012 up", "give minecraft:air", "use 5010 64 5012");
        // An empty-handed click fills the sink from the supply to 4000, shown as fill=3 and clean.
        assertEquals(4000, fixture(5010, 64, 5012).amount());
        assertTrue(state(5010, 64, 5012).contains("fill=3,dirty=false"));
        // A second click on the full sink takes nothing.
        assertTrue(game.run("use 5010 64 5012").contains("[overlay] Already full"));
    }

    @Test
    void drainBoxAndSneakClickEmptyTheBasin() {
        game.run("tp 5020.5 64 5020.5 0 0", "place b7_furniture:oak_kitchen_sink 5020 63 5022 up", "give minecraft:air", "use 5020 64 5022");
        // Into the basin at 12 px, inside the drain box (6 11 6 - 10 13 10).
        assertTrue(game.run("use 5020 64 5022 up 5020.5 64.75 5022.5").contains("[overlay] Drained"));
        assertEquals(0, fixture(5020, 64, 5022).amount());
        // After a refill, a sneaking click empties the basin the same way, back to fill=0.
        game.run("use 5020 64 5022", "sneak on", "use 5020 64 5022", "sneak off");
        assertEquals(0, fixture(5020, 64, 5022).amount());
        assertTrue(state(5020, 64, 5022).contains("fill=0"));
    }

    @Test
    void toiletLeverFlushesAndRefills() {
        game.run("tp 5030.5 64 5030.5 0 0", "place b7_furniture:white_toilet 5030 63 5032 up", "give minecraft:air");
        // The lever (11 13 1 - 13 15 3, facing north) turned to the south: a dry click refills the cistern.
        game.run("use 5030 64 5032 north 5030.25 64.875 5032.875");
        // The hit point lies at 4, 14 and 14 px. Turned half round, x and z become 12 and 2, which
        // puts it in the lever box, and the cistern fills to 6000.
        assertEquals(6000, fixture(5030, 64, 5032).amount());
        // With host.water set to none there is no supply, so a lever click empties the full
        // cistern and cannot refill it.
        System.setProperty("host.water", "none");
        try {
            List<String> out = game.run("use 5030 64 5032 north 5030.25 64.875 5032.875");
            assertTrue(out.contains("[overlay] No water supply to refill the cistern"), out::toString);
            assertEquals(0, fixture(5030, 64, 5032).amount(), "flushed, not refilled");
        } finally {
            // Restoring clean keeps the JVM-wide property from reaching later tests.
            System.setProperty("host.water", "clean");
        }
    }

    @Test
    void bathIsTwoBlocksWithTheTankInTheHead() {
        // The bath takes two blocks, the bottom at z 5042 and the head at z 5043. A bucket poured
        // into the bottom lands in the head's tank, and both halves show fill=1.
        game.run("tp 5040.5 64 5040.5 0 0", "place b7_furniture:white_bath 5040 63 5042 up", "give minecraft:water_bucket", "use 5040 64 5042");
        assertTrue(state(5040, 64, 5042).contains("fill=1,dirty=false,type=bottom"));
        assertTrue(state(5040, 64, 5043).contains("fill=1,dirty=false,type=head"));
        assertEquals(1000, fixture(5040, 64, 5043).amount());
        // Breaking the head in survival removes the bottom too and drops one bath item.
        List<String> out = game.run("mode survival", "break 5040 64 5043", "show 5040 64 5042", "show 5040 64 5043", "mode creative");
        assertTrue(out.contains("block Block{minecraft:air}"), out::toString);
        assertEquals(List.of("item 1 b7_furniture:white_bath"), out.stream().filter(line -> line.startsWith("item")).toList(), "one drop");
    }

    @Test
    void providerJoinsByRegister() {
        // The registered provider answers only for x 5050, with the kind dirty and the detail
        // lake.
        WaterSupply.register((world, pos) -> pos.getX() == 5050 ? "dirty|lake" : null);
        game.run("tp 5050.5 64 5050.5 0 0", "place b7_furniture:oak_kitchen_sink 5050 63 5052 up", "give minecraft:air");
        // The host's provider, asked before this one, declines.
        System.setProperty("host.water", "");
        try {
            // With the host declining, the registered provider's dirty answer reaches the tap: the
            // overlay warns of dirty water and the sink's state is marked dirty.
            assertTrue(game.run("use 5050 64 5052").contains("[overlay] The water is dirty"));
            assertTrue(state(5050, 64, 5052).contains("dirty=true"));
        } finally {
            System.setProperty("host.water", "clean");
        }
    }

    @Test
    void imcTakesAProviderOrASupplierOfOne() {
        // Each provider answers for one x only, so the three queries below show which messages
        // were taken.
        BiFunction<ServerLevel, BlockPos, String> direct = (world, pos) -> pos.getX() == 5060 ? "none" : null;
        BiFunction<ServerLevel, BlockPos, String> lazy = (world, pos) -> pos.getX() == 5061 ? "Dirty|a|b" : null;
        BiFunction<ServerLevel, BlockPos, String> otherMethod = (world, pos) -> pos.getX() == 5062 ? "dirty" : null;
        InterModComms.sendTo("test", DtcFurniture.MOD_ID, WaterSupply.IMC_METHOD, () -> direct);
        // This payload is a Supplier of a Supplier, and the lazy provider inside is still
        // accepted.
        InterModComms.sendTo("test", DtcFurniture.MOD_ID, WaterSupply.IMC_METHOD, () -> (Supplier<?>) () -> lazy);
        // Sent under another method name, this provider is ignored, so x 5062 stays unconnected.
        InterModComms.sendTo("test", DtcFurniture.MOD_ID, "something_else", () -> otherMethod);
        // A payload that is not a provider is skipped without stopping the other messages.
        InterModComms.sendTo("test", DtcFurniture.MOD_ID, WaterSupply.IMC_METHOD, () -> "not a provider");
        // Posting the process event makes the mod take the queued messages, so the queries must
        // come after it.
        game.loader.postToMods(new InterModProcessEvent());
        System.setProperty("host.water", "");
        try {
            // The answer "none" becomes the kind NONE with an empty detail.
            assertEquals(new WaterSupply.Answer(WaterSupply.Kind.NONE, ""), WaterSupply.query(level, new BlockPos(5060, 64, 5060)));
            // The answer "Dirty|a|b" splits at the first bar: the kind is read regardless of case,
            // and "a|b" stays as the detail.
            assertEquals(new WaterSupply.Answer(WaterSupply.Kind.DIRTY, "a|b"), WaterSupply.query(level, new BlockPos(5061, 64, 5060)));
            assertEquals(WaterSupply.Kind.UNCONNECTED, WaterSupply.query(level, new BlockPos(5062, 64, 5060)).kind());
        } finally {
            System.setProperty("host.water", "clean");
        }
    }

    @Test
    void tapsFollowTheCitiesWaterworksInReachWhichCountsTheirFills() {
        // The waterworks command sets a dirty cities waterworks 10 blocks off on each axis, and
        // the sink follows it rather than the host's clean provider.
        game.run("tp 16000.5 64 16000.5 0 0", "waterworks 16010 64 16010 dirty", "place b7_furniture:oak_kitchen_sink 16000 63 16002 up", "give minecraft:air");
        assertTrue(game.run("use 16000 64 16002").contains("[overlay] The water is dirty"));
        // The second click finds the sink full and takes nothing, so the waterworks counts one
        // use.
        game.run("use 16000 64 16002");
        assertEquals(List.of("waterworks works_16010_64_16010 at 16010, 64, 16010: dirty, uses 1"), game.run("waterworks"), "a full sink took nothing");
    }

    @Test
    void citiesWithoutAWaterworksInReachLeavesTapsOnTheirOwnRules() {
        // b7_cities is loaded, but with no waterworks near x 5070 the host's clean supply fills
        // the sink to 4000.
        assertTrue(ModList.get().isLoaded("b7_cities"));
        game.run("tp 5070.5 64 5070.5 0 0", "place b7_furniture:oak_kitchen_sink 5070 63 5072 up", "give minecraft:air", "use 5070 64 5072");
        assertEquals(4000, fixture(5070, 64, 5072).amount());
    }

    @Test
    void fluidCapabilityWorksInsideATransaction() {
        game.run("tp 5080.5 64 5080.5 0 0", "place b7_furniture:white_bath 5080 63 5082 up");
        // The capability is looked up on the bath's bottom block, with no side.
        var tank = Bruecke.capability(level, Capabilities.Fluid.BLOCK, new BlockPos(5080, 64, 5082), null);
        try (Transaction transaction = Transaction.openRoot()) {
            // The insert reports 1000 accepted, yet the try block closes the transaction without a
            // commit.
            assertEquals(1000, tank.insert(FluidResource.of(Fluids.WATER), 1000, transaction));
        }
        assertEquals(0, fixture(5080, 64, 5083).amount(), "rolled back without a commit");
        try (Transaction transaction = Transaction.openRoot()) {
            // Lava is refused, with 0 accepted.
            assertEquals(0, tank.insert(FluidResource.of(Fluids.LAVA), 1000, transaction));
            tank.insert(FluidResource.of(Fluids.WATER), 3000, transaction);
            // Only after the commit does the water stay; it lands in the head at z 5083.
            transaction.commit();
        }
        assertEquals(3000, fixture(5080, 64, 5083).amount(), "the bottom forwards to the head");
        assertTrue(state(5080, 64, 5082).contains("fill=1"));
    }
}
