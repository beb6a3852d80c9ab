/*
 * Drives the roller lock window through client commands. Holding E opens it only after a long
 * enough hold, and the seal and release buttons change the gate's lock and its redstone switch.
 * Without b7_settlements, the window shows the key hint and a second E press closes it. A third
 * test feeds LockState values straight into RollerLockClientHooks and checks that the open screen
 * ignores states for other doors and enables buttons only for a known door the player owns.
 */
package de.calsator.deko.roller.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.deko.roller.RollerLock;
import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The lock window of roller gates: opened by holding E, seal and release, the redstone switch, and whose replies it takes. */
class LockWindowTest {
    private final Game game = Game.start(Dist.CLIENT);


    /** The seal button's place on the screen (the release button is 110 to the right). */
    private static final String SEAL = "click 150 135", RELEASE = "click 260 135";

    @Test
    void holdingEOnAnOwnedGateOpensTheWindowThatSealsSwitchesRedstoneAndReleases() {
        game.run("tp 10600.5 64 10600.5 0 0", "place b7_furniture:roller_grille_2x2 10600 63 10603 up", "give minecraft:air", "tick 2");
        // E has been held for 58 ticks and the window is still shut. The extra tick in the next
        // run call opens it, so the hold must outlast 58 ticks.
        assertFalse(game.run("press e", "tick 58").contains("[screen] opened RollerLockScreen \"Roller Gate Lock\""));
        List<String> out = game.run("tick", "release e", "screen");
        assertTrue(out.containsAll(List.of("[screen] opened RollerLockScreen \"Roller Gate Lock\"", "  Seal", "  Free")), out::toString);
        out = game.run(SEAL, "tick", "screen");
        assertTrue(out.containsAll(List.of("  Redstone: on", "  Sealed")), out::toString);
        // The lock state is read at x 10599, one block west of the placement click, and must agree
        // with what the screen shows.
        assertTrue(RollerLock.isSealed(game.server.overworld(), new BlockPos(10599, 64, 10603)));
        // Each further click at the SEAL spot toggles redstone, first off and then back on.
        assertTrue(game.run(SEAL, "tick", "screen").contains("  Redstone: off"), "the switch shows the state it switched to");
        assertTrue(game.run(SEAL, "tick", "screen").contains("  Redstone: on"));
        out = game.run(RELEASE, "tick", "screen", "close");
        assertTrue(out.containsAll(List.of("  Seal", "  Free", "  Released")), out::toString);
    }

    @Test
    void withoutB7SettlementsTheGateKeyIsNamedAndItsPressClosesTheWindowEvenWhileSneaking() {
        // A lock_request packet with argument 1 is sent for the gate before it is used, and the
        // use then reports the gate as sealed in the overlay.
        game.run("tp 22500.5 64 22500.5 0 0", "place b7_furniture:roller_grille_2x2 22500 63 22503 up", "give minecraft:air",
                "send b7_furniture:lock_request 22500,64,22503 1");
        assertTrue(game.run("use 22500 64 22503 north").contains("[overlay] Sealed. Open the lock window with [E]"));
        // While sneaking, a plain press and release of E opens the window, shown by its hold hint
        // line.
        List<String> out = game.run("sneak on", "press e", "release e", "screen");
        assertTrue(out.contains("  Hold [E] to open this window"), out::toString);
        // A second E tap, with sneak still on, closes the window and must not reopen it.
        out = game.run("press e", "release e", "tick", "sneak off");
        assertTrue(out.contains("[screen] closed") && !out.contains("[screen] opened RollerLockScreen \"Roller Gate Lock\""), out::toString);
    }

    @Test
    void theWindowTakesOnlyRepliesAboutItsOwnDoorAndEnablesButtonsByState() {
        BlockPos door = new BlockPos(10620, 64, 10620);
        // The screen is set directly, with no server round trip, so it knows nothing about its
        // door until a LockState arrives through the hooks.
        game.client.gui.setScreen(new RollerLockScreen(door, false));
        // This state names a door five blocks east, so the screen must drop it and keep both
        // buttons disabled.
        RollerLockClientHooks.state(new RollerLock.LockState(door.east(5), door.east(5), false, RollerLock.SEALED, false, true, 0));
        RollerLockScreen screen = (RollerLockScreen) game.client.gui.screen();
        assertFalse(screen.press(1) || screen.press(2), "no buttons before the door's state is known");
        List<String> out = game.run("screen");
        assertTrue(out.contains("  Unknown"), out::toString);
        RollerLockClientHooks.state(new RollerLock.LockState(door, door, false, RollerLock.BOLTED, false, true, 0));
        assertTrue(game.run("screen").contains("  Bolted"));
        // This state differs from the bolted one only in the state and the sixth field. With that
        // field false, the screen reads "Not your door" and keeps the buttons off.
        RollerLockClientHooks.state(new RollerLock.LockState(door, door, false, RollerLock.FREE, false, false, 0));
        // The whole screen dump is compared in order, so the title, button labels, status and hint
        // line must appear exactly like this.
        assertEquals(List.of("screen RollerLockScreen \"Roller Gate Lock\"", "  Seal", "  Release", "  Roller Gate Lock", "  Free", "  Not your door",
                "  Hold [E] to open this window"), game.run("screen"));
        assertFalse(screen.press(1) || screen.press(2), "not the player's door");
        game.run("close");
    }
}
