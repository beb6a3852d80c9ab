package de.ixvenia.dtcfurniture.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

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

            public void enqueueWork(Runnable task) {
                task.run();
            }
        };
        sender.setPos(1500.5, 64, 1509.5);
        MovePartPayload.handle(new MovePartPayload(pos, 0, 50, 1f, 0), context);
        assertEquals(0, drawer.openness(0), "out of reach");
        sender.setPos(1500.5, 64, 1500.5);
        MovePartPayload.handle(new MovePartPayload(pos, 0, 50, Float.NaN, 0), context);
        assertEquals(0, drawer.openness(0), "no speed");
        for (int value = 1; value <= 35; value++) MovePartPayload.handle(new MovePartPayload(pos, 0, value, 1f, 0), context);
        assertEquals(29, drawer.openness(0), "30 packets a second");
        for (int value = 100; value < 120; value++) {
            MovePartPayload.handle(new MovePartPayload(pos, 0, value, 1f, MovePartPayload.FINAL), context);
        }
        assertEquals(111, drawer.openness(0), "12 more that end a motion");
    }
}
