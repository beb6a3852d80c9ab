/*
 * Places, breaks and replaces wooden cargo crates on the server overworld, then checks the block
 * ids around them. A broken crate must turn into a carton with one or two more cartons beside it,
 * while a crate replaced before it is handled leaves none. The survivor sense scan from the
 * player's eyes must report crates nearest first, skipping a crate that stands right beside one
 * already reported.
 */
package de.calsator.deko.fracht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtc.survival.sense.SurvivorSenseService;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** Cargo crates: a removed crate breaks open into cartons, and the survivor sense finds crates. */
class FrachtJobsTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();

    private String id(BlockPos pos) {
        // The registry id of the block at a position, such as "minecraft:stone".
        return BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString();
    }

    private long cartonsAround(BlockPos pos) {
        long count = 0;
        // Counts only the four horizontal neighbours, so cartons above or below are not counted.
        for (Direction side : Direction.Plane.HORIZONTAL) if (id(pos.relative(side)).equals("b7_decor:frachtkarton_holz")) count++;
        return count;
    }

    @Test
    void brokenCrateBreaksOpenIntoCartons() {
        BlockPos pos = new BlockPos(8100, 64, 8103);
        game.run("tp 8100.5 64 8100.5 0 0");
        game.run("setblock 8100 64 8103 b7_decor:frachtkiste_holz");
        game.run("break 8100 64 8103");
        assertEquals("b7_decor:frachtkarton_holz", id(pos));
        long around = cartonsAround(pos);
        // The number of extra cartons varies, so only the range of 1 to 2 is fixed.
        assertTrue(around >= 1 && around <= 2, "one or two more cartons beside it, not " + around);
    }

    @Test
    void crateReplacedBeforeTheNextTickLeavesNoCarton() {
        BlockPos pos = new BlockPos(8110, 64, 8103);
        game.run("setblock 8110 64 8103 b7_decor:frachtkiste_holz");
        // The crate is overwritten before any tick runs, so nothing is left to break open.
        game.run("setblock 8110 64 8103 minecraft:stone");
        assertEquals("minecraft:stone", id(pos));
        assertEquals(0, cartonsAround(pos));
    }

    @Test
    void survivorSenseAddsTheNearestCratesSpacedApart() {
        game.run("tp 8120.5 64 8117.5 0 0");
        for (String crate : List.of("8120 64 8120", "8121 64 8120", "8124 64 8122")) game.run("setblock " + crate + " b7_decor:frachtkiste_holz");
        // Scans from the player's eye position. Locale.ROOT keeps a dot as the decimal mark, and
        // orElseThrow fails the test for any hit without a label.
        List<String> hits = SurvivorSenseService.scan(level, game.player.getEyePosition()).stream()
                .map(hit -> String.format(Locale.ROOT, "%s at %.1f %.1f %.1f %s", hit.id(), hit.x(), hit.y(), hit.z(), hit.label().orElseThrow().getString()))
                .toList();
        // The crate one step beside the nearest is too close to it to count.
        assertEquals(List.of("b7_decor:frachtkiste_holz at 8120.5 64.5 8120.5 Wooden Cargo Crate",
                "b7_decor:frachtkiste_holz at 8124.5 64.5 8122.5 Wooden Cargo Crate"), hits);
    }
}
