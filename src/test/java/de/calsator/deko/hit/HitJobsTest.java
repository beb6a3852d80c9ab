/*
 * Exercises hits on glass fronts, lamps and cash registers through console commands on a client
 * game. Two further checks post a bullet event on the event bus or call HitRouter directly, and
 * one starts a server with the loot mod and reads its console. Each test uses its own coordinates.
 * For machines, a state of 1 is expected after a shattering or opening hit and 0 after a register
 * is used shut again.
 */
package de.calsator.deko.hit;

import static de.ixvenia.dtcfurniture.test.SelfTestStartTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.deko.light.LampBlock;
import de.calsator.deko.machine.MachineBlock;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.ixvenia.b7arsenal.api.event.BulletEvents;

import host.Game;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The hit jobs: glass, lamps and cash registers hit by hand, shot, blast or bullet. */
class HitJobsTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    /**
     * Casts the block to MachineBlock, so it throws ClassCastException on a cell that is not part
     * of a machine; any cell of a machine can be passed, not only part 0.
     */
    private int state(int x, int y, int z) {
        BlockState cell = at(x, y, z);
        return ((MachineBlock) cell.getBlock()).machineState(cell);
    }

    @Test
    void leftClickShattersAGlassFrontAndLeavesAShard() {
        game.run("tp 4300.5 64 4000.5 0 0", "place b7_furniture:glass_case 4300 63 4003 up", "mode survival");
        assertTrue(game.run("hit 4300 64 4003").contains("hit: stopped"), "the hit is taken");
        assertEquals(1, state(4300, 64, 4003));
        assertEquals(0, at(4300, 64, 4003).getLightEmission());
        // The shard lands in the cell in front of the case at z 4002, one step north. Only the
        // registry path prefix is compared, so any glassshards variant passes.
        assertTrue(BuiltInRegistries.BLOCK.getKey(at(4300, 64, 4002).getBlock()).getPath().startsWith("glassshards"));
    }

    @Test
    void lampBreaksUnlessASneakingPlayerIsClose() {
        // The first hit comes while the player sneaks right beside the lamp and must leave damage
        // at 0; the same hit without sneaking sets damage 2.
        game.run("tp 4310.5 64 4000.5 0 0", "mode survival", "setblock 4310 64 4003 b7_decor:lamp_post_head", "sneak on", "hit 4310 64 4003", "sneak off");
        assertEquals(0, at(4310, 64, 4003).getValue(LampBlock.DAMAGE));
        game.run("hit 4310 64 4003");
        assertEquals(2, at(4310, 64, 4003).getValue(LampBlock.DAMAGE));
    }

    @Test
    void aShatteredLampsShardsAndSparksShowOnTheClient() {
        game.run("tp 13010.5 64 13000.5 0 0", "mode survival", "setblock 13010 64 13003 b7_decor:lamp_post_head", "particles");
        List<String> out = game.run("hit 13010 64 13003", "particles");
        // Spread around the lamp's centre, a few may fall into the next block.
        assertTrue(out.stream().anyMatch(line -> line.contains(" electric_spark at 13010, "))
                && out.stream().anyMatch(line -> line.contains(" block minecraft:glass at 13010, ")), out::toString);
    }

    @Test
    void arrowsAndBlastsShatterToo() {
        game.run("tp 4320.5 64 4000.5 0 0", "place b7_furniture:glass_case 4320 63 4003 up", "place b7_furniture:vending_machine 4324 63 4003 up",
                "shoot 4320 64 4003 north", "explode 4324.5 64.5 4007.5 3");
        // The vending machine is read at y 65, its upper cell, so the check covers more than the
        // cell nearest the blast.
        assertEquals(List.of(1, 1), List.of(state(4320, 64, 4003), state(4324, 65, 4003)));
    }

    @Test
    void anArrowHitsAHangingLampsBodyAndFliesPastBesideIt() {
        game.run("tp 13040.5 64 13040.5 0 0", "setblock 13040 66 13043 minecraft:stone", "setblock 13040 65 13045 minecraft:stone",
                "place b7_decor:lamp_ceiling_round_wired 13040 66 13043 down");
        // With the aim point at height 65.5 the arrow misses the hanging lamp and hits the stone
        // at z 13045. Raised to 65.9, it hits the lamp's own cell.
        assertTrue(game.run("shoot 13040 65 13043 north 13040.5 65.5 13043.5").contains("shot: arrow hit 13040, 65, 13045 north"), "below the lamp");
        assertTrue(game.run("shoot 13040 65 13043 north 13040.5 65.9 13043.5").contains("shot: arrow hit 13040, 65, 13043 north"));
        assertEquals(2, at(13040, 65, 13043).getValue(LampBlock.DAMAGE));
    }

    @Test
    void hitOpensACashRegisterOnceInTheGraceTime() {
        game.run("tp 4330.5 64 4000.5 0 0", "place b7_furniture:markt_checkout 4331 63 4003 up", "mode survival");
        // The hit goes to x 4330, the register's other cell, while state is read at 4331, so the
        // opening must reach the whole machine.
        assertTrue(game.run("hit 4330 64 4003").contains("hit: stopped"));
        assertEquals(1, state(4331, 64, 4003));
        // Without Immersive Loot the opened drawer gives no valuables.
        assertTrue(game.run("show 4330 64 4003").stream().noneMatch(line -> line.startsWith("item ")));
        // An empty-hand use closes the drawer to state 0. A hit right after it is absorbed without
        // reopening, and only after 20 ticks does a hit open it again.
        game.run("give minecraft:air", "use 4331 64 4003 north");
        assertTrue(game.run("hit 4330 64 4003").contains("hit: stopped"), "absorbed within 15 ticks");
        assertEquals(0, state(4331, 64, 4003));
        assertTrue(game.run("tick 20", "hit 4330 64 4003").contains("hit: stopped"));
        assertEquals(1, state(4331, 64, 4003));
    }

    @Test
    void hitOpensTheDrawerOfEachRegisterWithTheDing() {
        game.run("tp 12200.5 64 12200.5 0 0", "mode survival", "place b7_decor:cashregister 12200 63 12203 up",
                "place b7_ruins:cash_register 12202 63 12203 up", "place b7_ruins:checkout_counter 12204 63 12203 up", "sounds");
        // Steps x by two over the three placed registers, so each pass hits one kind and expects
        // its ding at exactly that position, plus its OPEN property.
        for (int x = 12200; x <= 12204; x += 2) {
            List<String> out = game.run("hit " + x + " 64 12203", "sounds");
            assertTrue(out.contains("hit: stopped") && out.contains("  b7_decor:cash_ding at " + x + ", 64, 12203, volume 1.00"), out::toString);
            assertTrue(at(x, 64, 12203).getValue(BlockStateProperties.OPEN), "drawer at " + x + " is open");
        }
    }

    @Test
    void withImmersiveLootAHitCashRegisterDropsItsValuables(@TempDir Path dir) throws Exception {
        String console = start(dir, "host.ServerMain", "-Dhost.mods=b7_loot", String.join("\n", "tp 14300.5 64 14300.5 0 0",
                "place b7_furniture:markt_checkout 14301 63 14303 up", "mode survival", "hit 14300 64 14303", "show 14300 64 14303", "stop\n"));
        // The block line right after the hit must show state=1 on the register cell, and at least
        // two paper or iron ingot item lines must appear.
        assertTrue(console.contains("hit: stopped\nblock Block{b7_furniture:markt_checkout}[facing=north,part=0,state=1]\n"), console);
        assertTrue(console.lines().filter(line -> line.matches("item \\d+ minecraft:(paper|iron_ingot)")).count() >= 2, console);
    }

    @Test
    void arsenalBulletsTakeOverTheHit() {
        game.run("tp 4340.5 64 4000.5 0 0", "place b7_furniture:glass_case 4340 63 4003 up");
        BlockPos pos = new BlockPos(4340, 64, 4003);
        // Posts the bullet event straight on the bus with damage 6. Afterwards the same event
        // object must carry blockDamage 0 and applyDefaultEffects false, and the case must be
        // shattered.
        BulletEvents.HitBlock hit = NeoForge.EVENT_BUS.post(
                new BulletEvents.HitBlock(new BulletEvents.Bullet(game.player), pos, level.getBlockState(pos), 6f));
        assertEquals(0f, hit.blockDamage);
        assertFalse(hit.applyDefaultEffects);
        assertEquals(1, state(4340, 64, 4003));
    }

    @Test
    void glassGoesFirstAndBlastsAreNeverTakenOver() {
        game.run("tp 4350.5 64 4000.5 0 0", "place b7_furniture:glass_case 4350 63 4003 up");
        BlockPos pos = new BlockPos(4350, 64, 4003);
        assertFalse(HitRouter.isReactive(level.getBlockState(pos.below())), "plain stone");
        // Called with no player and a final true for the blast case. It returns false, because the
        // hit is not taken over, yet the case is still shattered.
        assertFalse(HitRouter.hit(level, pos, level.getBlockState(pos), null, null, true));
        assertEquals(1, state(4350, 64, 4003), "the blast still shattered it");
        // A player hit right after the blast falls inside the grace time and returns true; after
        // 20 ticks the broken glass has nothing left and returns false.
        assertTrue(HitRouter.hit(level, pos, level.getBlockState(pos), game.player), "a repeat hit in the grace time is absorbed");
        game.run("tick 20");
        assertFalse(HitRouter.hit(level, pos, level.getBlockState(pos), game.player), "then broken glass has nothing left");
    }
}
