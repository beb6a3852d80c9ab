package de.ixvenia.dtcfurniture.macaw;

import static de.ixvenia.dtcfurniture.test.SelfTestStartTest.start;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With b7_settlements installed, a garage door is used only when the player may use every one of its cells. */
class GarageDoorSettlementsTest {
    @Test
    void aGarageDoorWithOneProtectedCellRefusesUse(@TempDir Path dir) throws Exception {
        // Spawn protection reaches x 16002: the left cell of the first door lies under it, the clicked one does not.
        String console = start(dir, "host.ServerMain", "-Dhost.mods=b7_settlements -Dhost.spawnprotection=16002", String.join("\n",
                // The player may not place the door inside the spawn protection; the console sets it as placing would.
                "tp 16002.5 64 15999.5 0 0", "setblock 16002 64 16002 b7_furniture:garage_door_gray[facing=north,part=top,column=right,bottom=true]",
                "setblock 16003 64 16002 b7_furniture:garage_door_gray[facing=north,part=top,column=left,bottom=true]",
                "give minecraft:air", "use 16003 64 16002 north", "show 16003 64 16002",
                "tp 16010.5 64 15999.5 0 0", "place b7_furniture:garage_door_gray 16010 63 16002 up", "place b7_furniture:garage_door_gray 16011 63 16002 up",
                "give minecraft:air", "use 16011 64 16002 north", "show 16011 64 16002", "stop\n"));
        assertTrue(console.contains("result: Fail\n[overlay] This door is protected\nblock Block{b7_furniture:garage_door_gray}[facing=north,open=false,"), console);
        assertTrue(console.contains("result: Success\nblock Block{b7_furniture:garage_door_gray}[facing=north,open=true,"), console);
    }
}
