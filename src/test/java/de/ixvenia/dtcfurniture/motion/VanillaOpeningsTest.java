/*
 * Drags vanilla doors and gates with MovePartPayload packets aimed at VanillaOpenings.PART. It
 * checks the partial opening VanillaOpenings stores for each door, where -1 means none is stored,
 * and the vanilla open state it flips. It also checks the sounds, the copy that ClientOpenings
 * keeps on the client, a sweep that drops stored openings, and a RightClickBlock rule at refused.
 * refused is static and volatile because the listener reads it.
 */
package de.ixvenia.dtcfurniture.motion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.ixvenia.dtcfurniture.client.ClientOpenings;
import de.ixvenia.dtcfurniture.network.MovePartPayload;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Vanilla doors, trapdoors and gates dragged to partial openings. */
class VanillaOpeningsTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();
    /** Where another mod refuses right clicks, for the permission test. */
    private static volatile BlockPos refused;


    /**
     * Sets both halves of a north-facing oak door at y 64 and 65 and returns the lower half, which
     * the tests treat as the door's position.
     */
    private BlockPos door(int x, int z) {
        game.run("setblock " + x + " 64 " + z + " minecraft:oak_door[facing=north]",
                "setblock " + x + " 65 " + z + " minecraft:oak_door[facing=north,half=upper]");
        return new BlockPos(x, 64, z);
    }

    /**
     * Sends one drag at speed 1 and ticks once so the server applies it before anything is read.
     */
    private void drag(BlockPos pos, int value) {
        ClientPacketDistributor.sendToServer(new MovePartPayload(pos, VanillaOpenings.PART, value, 1f, 0));
        game.tick();
    }

    private boolean open(BlockPos pos) {
        return OpeningGeometry.isOpen(level.getBlockState(pos));
    }

    @Test
    void dragStoresAPartialOpeningAndFlipsOpenOnlyAcrossZero() {
        game.run("tp 7100.5 64 7100.5 0 0", "sounds");
        BlockPos pos = door(7100, 7103);
        // The drag is aimed at the upper half, yet the opening is stored under the lower half's
        // position.
        drag(pos.above(), 120);
        assertEquals(120, VanillaOpenings.stored(level, pos), "the upper half names the door");
        assertTrue(open(pos) && open(pos.above()));
        // Leaving closed plays the wooden door's open sound.
        assertTrue(game.run("sounds").contains("  minecraft:block.wooden_door.open at 7100, 64, 7103, volume 0.65"));
        drag(pos, 255);
        // At 255 the door is fully open in vanilla terms, so nothing is stored and no sound plays.
        assertEquals(-1, VanillaOpenings.stored(level, pos), "fully open is the vanilla state");
        assertFalse(game.run("sounds").stream().anyMatch(line -> line.contains(" at 7100, 64, 7103,")));
        // Dragging back to 0 closes both halves.
        drag(pos, 0);
        assertFalse(open(pos) || open(pos.above()));
    }

    @Test
    void aStoredOpeningReachesThePlayerWhenItsChunkDoes() {
        game.run("tp 7150.5 64 7150.5 0 0");
        drag(door(7150, 7153), 90);
        // The player leaves and returns with the client's openings cleared in between, so the 90
        // must be sent again when the chunk reaches the player.
        game.run("tp 7900.5 64 7150.5");
        // The client forgets the door's opening, as with the chunk it drops.
        ClientOpenings.clear();
        game.run("tp 7150.5 64 7150.5");
        assertTrue(ClientOpenings.describe().contains("7150, 64, 7153=90 "), ClientOpenings::describe);
    }

    @Test
    void sweepDropsClosedDoorsAndSnapsOpenOnSomeoneStandingInThem() {
        game.run("tp 7200.5 64 7200.5 0 0", "give minecraft:air");
        BlockPos pos = door(7200, 7203);
        drag(pos, 90);
        // A plain click closes the door, and within 4 ticks the sweep drops its stored opening.
        game.run("use 7200 64 7203 north", "tick 4");
        assertEquals(-1, VanillaOpenings.stored(level, pos), "closed by a plain click");
        drag(pos, 90);
        // While the player stands in the doorway the sweep keeps the 90, and the client still
        // holds it. After 60 more ticks the sweep has dropped it.
        game.run("tp 7200.5 64 7203.5", "tick 4");
        assertEquals(90, VanillaOpenings.stored(level, pos), "the mover stands in it while he drags");
        assertTrue(ClientOpenings.describe().contains("7200, 64, 7203="), ClientOpenings::describe);
        game.run("tick 60");
        assertEquals(-1, VanillaOpenings.stored(level, pos));
        // The client's door swings fully open and is drawn as a plain block again.
        game.run("mouse hold 15");
        assertTrue(open(pos) && !ClientOpenings.describe().contains("7200, 64, 7203="), ClientOpenings::describe);
    }

    @Test
    void aRefusedClickDeniesTheMoveButALiveGrantOutlastsIt() {
        // Cancels right clicks at refused. The check is false while refused is null, so other
        // tests are unaffected.
        Bruecke.addListener(NeoForge.EVENT_BUS, event -> {
            if (event.getPos().equals(refused)) event.setCanceled(true);
        }, PlayerInteractEvent.RightClickBlock.class);
        game.run("tp 7250.5 64 7250.5 0 0");
        BlockPos pos = door(7250, 7253);
        refused = pos;
        // A drag while clicks are refused leaves the door closed.
        drag(pos, 100);
        assertFalse(open(pos));
        refused = null;
        // The drag at 100 is allowed while clicks are accepted and grants the mover further drags.
        // The drag at 150 therefore passes although the click is refused again. After 61 ticks the
        // grant has lapsed, so the drag at 200 is denied and 150 remains.
        drag(pos, 100);
        refused = pos;
        drag(pos, 150);
        assertEquals(150, VanillaOpenings.stored(level, pos));
        game.run("tick 61");
        drag(pos, 200);
        assertEquals(150, VanillaOpenings.stored(level, pos));
        refused = null;
    }

    @Test
    void gateTurnsAwayFromTheMoverAndHingesComeFromTheShapes() {
        game.run("tp 7300.5 64 7300.5 0 0", "setblock 7300 64 7302 minecraft:oak_fence_gate[facing=north]");
        // The player stands north of the gate, and the drag turns it to face south, away from the
        // player, and open.
        drag(new BlockPos(7300, 64, 7302), 60);
        assertTrue(level.getBlockState(new BlockPos(7300, 64, 7302)).toString().contains("facing=south,open=true"));
        // Every possible state of an oak door and a spruce trapdoor must yield a hinge from
        // OpeningGeometry.
        for (Block block : List.of(Blocks.OAK_DOOR, Blocks.SPRUCE_TRAPDOOR)) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                assertNotNull(OpeningGeometry.hinge(state), state::toString);
            }
        }
        // An iron door does not count as openable by hand.
        assertFalse(OpeningGeometry.handOpenable(Blocks.IRON_DOOR.defaultBlockState()));
    }
}
