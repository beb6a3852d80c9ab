/*
 * Starts a separate client process with b7_settlements loaded, passes it a newline-joined command
 * script, and checks the console text it returns. The script places a two-high garage door, holds
 * E for 60 ticks to open the lock window and taps E to close it. It then taps E again to reach the
 * loot search and shows the door after each step.
 */
package de.calsator.deko.roller.client;

import static de.ixvenia.dtcfurniture.test.SelfTestStartTest.start;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With b7_settlements installed, its E on an owned garage door: held, the lock window (closed by E alone); short, handed back to its loot search. */
class SettlementsLockKeyTest {
    @Test
    void aLongEOpensTheLockWindowAndAShortOneGoesToTheLootSearch(@TempDir Path dir) throws Exception {
        // The door's two halves are placed while sneaking, and the final "stop" line ends the
        // process.
        String console = start(dir, "host.ClientMain", "-Dhost.mods=b7_settlements", String.join("\n",
                "tp 16060.5 64 16060.5 0 0", "sneak on", "place b7_furniture:garage_door_gray 16060 63 16063 up",
                "place b7_furniture:garage_door_gray 16060 64 16063 up", "sneak off", "give minecraft:air", "aim 16060.5 65 16063", "tick 2",
                "press e", "tick 60", "release e", "screen", "press e", "release e", "tick", "show 16060 64 16063",
                "press e", "tick", "release e", "tick 10", "show 16060 64 16063", "stop\n"));
        assertTrue(console.contains("[screen] opened RollerLockScreen \"Garage Door Lock\"") && console.contains("  Hold [E] to open this window"), console);
        // The close must be followed directly by the dump of a still-closed door, so the E tap
        // that closed the window did not also open the door.
        assertTrue(console.contains("[screen] closed\nblock Block{b7_furniture:garage_door_gray}[facing=north,open=false,"), console);
        int search = console.indexOf("B7_SETTLEMENTS loot search at 16060, 64, 16063");
        // Searching from the loot search's index means the open door must be reported after it.
        // The search > 0 check also rules out a missing message (-1).
        assertTrue(search > 0 && console.indexOf("block Block{b7_furniture:garage_door_gray}[facing=north,open=true,", search) > 0, console);
    }
}
