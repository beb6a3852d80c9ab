/*
 * Drives roller gates, lock requests, garage door rows, the door book and aging through console
 * commands, sent payloads and direct calls into the lock, aging and VR helpers. Gates are read
 * through the BunkerDoorBlockEntity at the master cell, which for a grille placed at x is x - 2.
 * In these tests, lock request action 1 seals, 2 releases, 4 blocks redstone and 3 allows it
 * again. One test runs a client and rejoins the world.
 */
package de.calsator.deko.roller;

import static de.ixvenia.dtcfurniture.test.SelfTestStartTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.deko.bunker.BunkerDoorBlockEntity;
import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtccore.api.BlockHpApi;
import de.ixvenia.dtccore.blockhp.DamageStage;

import host.Game;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The roller gate, lock, garage row and aging jobs, played through the stand-in client. */
class LockJobsTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    private BunkerDoorBlockEntity gate(int x, int y, int z) {
        return (BunkerDoorBlockEntity) level.getBlockEntity(new BlockPos(x, y, z));
    }

    /** A 3 x 2 roller grille whose master is at (x - 2, 64, z). */
    private void grille(int x, int z) {
        // Puts the player three cells north of the gate facing south (yaw 0) and empties the hand,
        // so later uses act as empty-hand clicks.
        game.run("tp " + x + ".5 64 " + (z - 3) + ".5 0 0", "place b7_furniture:roller_grille_3x2 " + x + " 63 " + z + " up", "give minecraft:air");
    }

    @Test
    void keySwitchMovesTheNearestGateAndSneakingBoltsIt() {
        grille(4110, 4004);
        // The switch is mounted on stone at 4111 facing west, so it sits at 4110, and using it
        // there must open the grille whose master is at 4108.
        game.run("setblock 4111 64 4002 minecraft:stone", "place b7_furniture:roller_key_switch 4111 64 4002 west", "give minecraft:air",
                "use 4110 64 4002 west");
        assertTrue(gate(4108, 64, 4004).isOpen());
        assertTrue(game.run("show 4108 64 4004").stream().anyMatch(line -> line.startsWith("client data {open:1b,")), "the client has the gate's state");
        assertTrue(at(4110, 64, 4002).getValue(RollerKeySwitchBlock.ON));
        assertTrue(game.run("sneak on", "use 4110 64 4002 west", "sneak off").contains("[overlay] Gate bolted"));
        // After 60 ticks, a use on the bolted grille itself reports Locked instead of moving it.
        assertTrue(game.run("tick 60", "use 4109 64 4004 north").contains("[overlay] Locked"));
    }

    @Test
    void onlyTheOwnerOrAnAuthoritySealsAndReleases() {
        grille(4120, 4004);
        BlockPos master = new BlockPos(4118, 64, 4004);
        game.run("send b7_furniture:lock_request 4119,64,4004 1");
        assertTrue(RollerLock.isSealed(level, master));
        assertTrue(game.run("use 4119 64 4004 north").contains("[overlay] Sealed. Open the lock window with [E]"));
        // A random owner makes the test player a stranger, so a release fails until an authority
        // that accepts this master is registered. That authority is unregistered right after its
        // one request.
        RollerLock.setOwner(level, master, UUID.randomUUID());
        game.run("send b7_furniture:lock_request 4119,64,4004 2");
        assertTrue(RollerLock.isSealed(level, master), "a stranger cannot release");
        RollerLock.registerAuthority("test", (player, lockLevel, at) -> at.equals(master));
        game.run("send b7_furniture:lock_request 4119,64,4004 2");
        RollerLock.unregisterAuthority("test");
        assertFalse(RollerLock.isSealed(level, master));
    }

    @Test
    void aSealedDoorStaysSealedWhenTheWorldIsLeftAndOpenedAgain(@TempDir Path dir) throws Exception {
        String console = start(dir, "host.ClientMain", "-Dhost.mods=", String.join("\n", "tp 23100.5 64 23097.5 0 0",
                "place b7_furniture:roller_grille_3x2 23100 63 23100 up", "give minecraft:air", "send b7_furniture:lock_request 23099,64,23100 1",
                "rejoin", "use 23099 64 23100 north", "stop\n"));
        // The sealing request itself shows nothing; the overlay comes from the use after rejoining.
        assertTrue(console.contains("\n[overlay] Sealed. Open the lock window with [E]"), console);
    }

    @Test
    void redstoneSwitchOfASealedDoorIsAMarkerAboveItsMaster() {
        grille(4130, 4004);
        BlockPos master = new BlockPos(4128, 64, 4004);
        game.run("send b7_furniture:lock_request 4129,64,4004 1", "send b7_furniture:lock_request 4129,64,4004 4");
        // The marker is kept in the same sealed set as the master position moved up MERKER_DY
        // cells and packed with asLong.
        assertTrue(RollerLock.Data.get(level).sealed.contains(master.above(B7TuerSchloss.MERKER_DY).asLong()));
        assertFalse(B7TuerSchloss.redstoneErlaubt(level, master));
        game.run("send b7_furniture:lock_request 4129,64,4004 3");
        assertTrue(B7TuerSchloss.redstoneErlaubt(level, master));
        game.run("send b7_furniture:lock_request 4129,64,4004 4");
        // A new owner clears both the seal and the marker.
        B7TuerSchloss.besitzerNeu(level, master, game.player.getUUID());
        assertFalse(RollerLock.isSealed(level, master));
        assertTrue(B7TuerSchloss.redstoneErlaubt(level, master));
    }

    @Test
    void garageRowsOpenBottomUpAndCloseTopDown() {
        game.run("tp 4140.5 64 4000.5 0 0", "sneak on", "place b7_furniture:garage_door_gray 4140 63 4003 up",
                "place b7_furniture:garage_door_gray 4140 64 4003 up", "place b7_furniture:garage_door_gray 4140 65 4003 up",
                "sneak off", "give minecraft:air", "use 4140 65 4003 north");
        // Using the door at y 65 opens the row from the bottom: y 64 at once and y 65 three ticks
        // later, while y 66 stays closed. A later use on the bottom door leaves these states
        // unchanged at that moment.
        assertEquals(List.of(true, false, false), List.of(open(64), open(65), open(66)));
        game.run("tick 3");
        assertEquals(List.of(true, true, false), List.of(open(64), open(65), open(66)));
        game.run("tick 3", "use 4140 64 4003 north");
        assertEquals(List.of(true, true, false), List.of(open(64), open(65), open(66)));
    }

    private boolean open(int y) {
        return at(4140, y, 4003).getValue(de.ixvenia.dtcfurniture.macaw.GarageDoorBlock.OPEN);
    }

    @Test
    void theDoorBookCameOnceAtLogin() {
        assertFalse(B7TuerBuch.geben(game.player), "the login already gave it");
        assertEquals("Doors & Locks", B7TuerBuch.buch().getHoverName().getString());
    }

    @Test
    void worldPlacedGatesAgeByTheirPositionAndDentsTakeBlockHp() {
        // A master whose seed gives a closed, dented, unjammed gate.
        int x = 4150;
        while (!dentedOnly(GarageAging.decide(3, new BlockPos(x, 64, 4004).asLong()))) x++;
        // The grille is placed so that its master lands at x, and fresh:1b is merged into that
        // master before two ticks. After that, the gate must carry the aging decided for x.
        game.run("tp " + x + ".5 64 4000.5 0 0", "place b7_furniture:garage_roller_gray_3x3 " + (x + 2) + " 63 4004 up",
                "data merge block " + x + " 64 4004 {fresh:1b}", "tick 2");
        GarageAging.Decision decision = GarageAging.decide(3, new BlockPos(x, 64, 4004).asLong());
        BunkerDoorBlockEntity gate = gate(x, 64, 4004);
        assertEquals(decision.dent(), gate.agedDamage());
        assertTrue(gate.hpCoupled());
        // The dent value is used as an index into DamageStage, so a dent of 2 must show the third
        // stage in the block HP snapshot.
        assertEquals(DamageStage.values()[decision.dent()], BlockHpApi.snapshot(level, new BlockPos(x, 64, 4004)).orElseThrow().stage());
    }

    private static boolean dentedOnly(GarageAging.Decision decision) {
        return !decision.open() && decision.jam() == 0 && decision.dent() > 0;
    }

    @Test
    void agingIsFixedPerPositionAndLowGatesStayOpen() {
        long seed = new BlockPos(4160, 64, 4004).asLong();
        // The same height and seed give equal decisions. At height 1 this seed gives an open gate
        // with no jam and no dent.
        assertEquals(GarageAging.decide(3, seed), GarageAging.decide(3, seed));
        assertEquals(new GarageAging.Decision(true, 0, 0), GarageAging.decide(1, seed));
    }

    @Test
    void vrPushMovesTheGateInReachUnlessSealed() {
        grille(4170, 4004);
        game.run("send b7_furniture:roller_grab_push 4168,64,4004 true");
        assertTrue(gate(4168, 64, 4004).isOpen());
        game.run("tick 60", "send b7_furniture:lock_request 4169,64,4004 1", "tick 60");
        // Once the gate is sealed, the push must be refused with the sealed overlay, and the gate
        // must not be open afterwards.
        assertTrue(game.run("send b7_furniture:roller_grab_push 4168,64,4004 true").contains(
                "[overlay] Sealed. Open the lock window with [E]"));
        assertFalse(gate(4168, 64, 4004).isOpen());
        // After release, the push comes from a player moved to z 4020, sixteen cells from the
        // gate, which is out of reach.
        game.run("send b7_furniture:lock_request 4169,64,4004 2", "tp 4168.5 64 4020.5", "send b7_furniture:roller_grab_push 4168,64,4004 true");
        assertFalse(gate(4168, 64, 4004).isOpen(), "out of reach");
    }

    @Test
    void vrHandleSpansTheWholeGateWhicheverWayItFaces() {
        for (int yaw : new int[] {0, 90, 180, 270}) {
            // Each yaw gets its own grille five cells apart (x 4180, 4185, 4190, 4195), and the
            // handle's longer horizontal side must be 3, the grille's width.
            int x = 4180 + yaw / 90 * 5;
            game.run("tp " + x + ".5 64 4010.5 " + yaw + " 0", "place b7_furniture:roller_grille_3x2 " + x + " 63 4010 up");
            double width = Math.max(RollerVrApi.handle(level, new BlockPos(x, 64, 4010), 1f).getXsize(),
                    RollerVrApi.handle(level, new BlockPos(x, 64, 4010), 1f).getZsize());
            assertEquals(3.0, width, 1e-9, "yaw " + yaw);
        }
    }
}
