/*
 * Feeds MovePartPayload.handle directly through a hand-built context and checks which part moves
 * the server applies to a drawer. A second test drives a separate server process with console
 * commands to check spawn protection against part moves, item takes and block use. The first test
 * sends every call for part 0 and reads it back with openness(0), so each assertion sees the state
 * left by all earlier calls in the same method.
 */
package de.ixvenia.dtcfurniture.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;

import de.ixvenia.dtcfurniture.test.SelfTestStartTest;

import host.Game;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's checks on a part moved by a client. */
class MovePartPayloadTest {
    private final Game game = Game.start(Dist.CLIENT);

    @Test
    void serverDropsBadSpeedFarSendersAndFloods() {
        game.run("tp 1500.5 64 1500.5 0 0");
        game.run("place b7_furniture:oak_drawer 1500 63 1502 up");
        BlockPos pos = new BlockPos(1500, 64, 1502);
        StorageBlockEntity drawer = (StorageBlockEntity) game.server.overworld().getBlockEntity(pos);
        // A player of its own, so no other test's packets count against its rate.
        ServerPlayer sender = new ServerPlayer(game.server, game.server.overworld(), "Sender");
        IPayloadContext context = new IPayloadContext() {
            public Player player() {
                return sender;
            }

            // Runs the work at once instead of queueing it, so the effect of handle is visible to
            // the very next assertion without a tick.
            public void enqueueWork(Runnable task) {
                task.run();
            }
        };
        // The drawer's block centre is 7.5 blocks south of here, so it is out of reach. The later
        // position at z 1500.5 is 1.5 blocks away.
        sender.setPos(1500.5, 64, 1509.5);
        MovePartPayload.handle(new MovePartPayload(pos, 0, 50, 1f, 0), context);
        assertEquals(0, drawer.openness(0), "out of reach");
        sender.setPos(1500.5, 64, 1500.5);
        // The fourth argument is the speed, as the message says, and a NaN speed must leave the
        // part at 0.
        MovePartPayload.handle(new MovePartPayload(pos, 0, 50, Float.NaN, 0), context);
        assertEquals(0, drawer.openness(0), "no speed");
        // Values 1 to 35 arrive in one burst with no tick between them. The part stops at 29, so
        // the tail of the burst is dropped by the per-second limit.
        for (int value = 1; value <= 35; value++) MovePartPayload.handle(new MovePartPayload(pos, 0, value, 1f, 0), context);
        assertEquals(29, drawer.openness(0), "30 packets a second");
        for (int value = 100; value < 120; value++) {
            // With the FINAL flag a further allowance applies. Of values 100 to 119, only 100 to
            // 111 land, which is twelve packets and leaves the part at 111.
            MovePartPayload.handle(new MovePartPayload(pos, 0, value, 1f, MovePartPayload.FINAL), context);
        }
        assertEquals(111, drawer.openness(0), "12 more that end a motion");
    }

    @Test
    void underSpawnProtectionAPartStaysAndNothingIsTaken(@TempDir Path dir) throws Exception {
        StringBuilder input = new StringBuilder();
        for (int x : new int[] {13100, 13600}) {
            // at is "x 64 x+2", for example "13100 64 13102". The send commands take it
            // comma-separated.
            String at = x + " 64 " + (x + 2);
            input.append("tp " + x + ".5 64 " + x + ".5 0 0\nsetblock " + at + " b7_furniture:oak_drawer[facing=north]\n")
                    .append("data merge block " + at + " {Items:[{Slot:0b,id:\"minecraft:apple\",count:3}]}\n")
                    .append("send b7_furniture:move_part " + at.replace(' ', ',') + " 0 255 1.0 1\nshow " + at + "\n")
                    .append("use " + at + "\nsend b7_furniture:take_item " + at.replace(' ', ',') + " 0 0\nshow " + at + "\nclosemenu\n");
        }
        // The input ends with stop because start waits for the process to quit by itself.
        String out = SelfTestStartTest.start(dir, "host.ServerMain", "-Dhost.spawnprotection=13500", input + "stop\n");
        // Within 13500 blocks of the spawn neither the payloads nor the click move the part or take the apples.
        String kept = "z:13102,Items:[{Slot:0b,id:\"minecraft:apple\",count:3}],Parts:[I;0,0]}";
        // The inner drawer's unchanged state must be printed twice: once after the move payload
        // and once after the click and the take. Some action must also report refused.
        assertTrue(out.indexOf(kept) != out.lastIndexOf(kept) && out.contains("result: refused"), "within 13500 blocks of the spawn: " + out);
        // Beyond the radius the move applies and the part reaches 255, and the take empties slot
        // 0.
        assertTrue(out.contains("z:13602,Items:[{Slot:0b,id:\"minecraft:apple\",count:3}],Parts:[I;255,0]}")
                && out.contains("z:13602,Items:[],Parts:[I;255,0]}"), "beyond: " + out);
    }
}
