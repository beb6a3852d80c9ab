/*
 * Launches host.ClientMain through SelfTestStartTest.start in a temporary directory. A system
 * property picks one job: the self test, the gallery or the lock test. Each run gets console
 * input, and the test then reads the report the job wrote into that directory. The assertions
 * compare exact report lines and file names, so the wording of the reports is part of the
 * contract.
 */
package de.ixvenia.dtcfurniture.client;

import static de.ixvenia.dtcfurniture.test.SelfTestStartTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's self test, gallery and lock test run from the start: each makes its world, writes its report and stops the client. */
class ClientTestsStartTest {
    @Test
    void theClientSelfTestListsNoFailure(@TempDir Path dir) throws Exception {
        // The job runs on 3000 ticks of console input, and its report must hold no line containing
        // FAIL.
        start(dir, "host.ClientMain", "-Db7_furniture.clienttest=true", "tick 3000\n");
        List<String> report = Files.readAllLines(dir.resolve("dtc_clienttest.txt"));
        assertTrue(report.stream().noneMatch(line -> line.contains("FAIL")), report::toString);
        // The click opens the second door; the clicked drawer opens its menu and closes with it.
        assertTrue(report.contains("click result: open=true stored=-1 packRules=false mouse uses blocked=0"), report::toString);
        assertTrue(report.stream().anyMatch(line -> line.startsWith("contents: after closing the menu second cabinet 0/0/0")), report::toString);
        // The self test also leaves a non-empty screenshot of the final contents.
        assertTrue(Files.size(dir.resolve("screenshots/15_contents_final.png")) > 0);
    }

    @Test
    void theGalleryShootsEachListedBlockFromBothSides(@TempDir Path dir) throws Exception {
        // Following the header, the first line sets hinge=right, size 1 and bricks at offset
        // 1,0,0; the second line names an id that has no block.
        Files.writeString(dir.resolve("gallery.txt"), "# id;properties;size;extra\nb7_furniture:oak_storage_cabinet;hinge=right;1;1,0,0=minecraft:bricks\nb7_furniture:nothing\n");
        start(dir, "host.ClientMain", "-Db7_furniture.gallery=gallery.txt", "tick 500\n");
        // A found block gets index 0 and its full state with the requested hinge; an unknown id
        // gets only a "missing" line.
        assertEquals(List.of("0 b7_furniture:oak_storage_cabinet Block{b7_furniture:oak_storage_cabinet}[facing=south,open=false,hinge=right,waterlogged=false]",
                "missing b7_furniture:nothing"), Files.readAllLines(dir.resolve("dtc_gallery.txt")));
        // Each block is shot twice, as _a and _b files, named from the four-digit index and the id
        // with ':' turned into '_'.
        assertTrue(Files.exists(dir.resolve("screenshots/0000_b7_furniture_oak_storage_cabinet_a.png"))
                && Files.exists(dir.resolve("screenshots/0000_b7_furniture_oak_storage_cabinet_b.png")));
    }

    @Test
    void theLockTestPicksTheLockedBlockOpenAndFindsTheOtherUnlocked(@TempDir Path dir) throws Exception {
        // host.mods loads the two listed mods, and the lock test runs the two blocks in the order
        // given.
        start(dir, "host.ClientMain", "-Dhost.mods=b7_survival,b7_loot -Db7_furniture.locktest=b7_furniture:oak_crate,b7_furniture:oak_drawer", "tick 3000\n");
        List<String> report = Files.readAllLines(dir.resolve("dtc_locktest.txt"));
        // The crate's section opens with its header, a use without a lockpick and a first attempt
        // with 8 picks.
        assertEquals(List.of("== b7_furniture:oak_crate -> Block{b7_furniture:oak_crate}[open=false,waterlogged=false]",
                "no lockpick: handled=true menu=inventory", "attempt 1: handled=true menu=inventory picks=8"), report.subList(0, 3));
        // Each attempt breaks a pick or opens the lock, which then lets the search open.
        int drawer = report.indexOf("== b7_furniture:oak_drawer -> Block{b7_furniture:oak_drawer}[facing=south,open=false,left=false,right=false,waterlogged=false]");
        // The drawer's header is found by indexOf, so the two lines before it close the crate's
        // section.
        assertEquals("after lockpick: handled=true menu=FurnitureMenu", report.get(drawer - 2), report::toString);
        assertTrue(report.get(drawer - 1).endsWith("menu=FurnitureMenu  OK opened"), report::toString);
        // For the unlocked drawer the report must end with these three lines, including the job's
        // "FAIL opened without lock" line.
        assertEquals(List.of("no lockpick: handled=true menu=FurnitureMenu", "attempt 1: handled=true menu=FurnitureMenu picks=8", "FAIL opened without lock"),
                report.subList(drawer + 1, report.size()));
    }
}
