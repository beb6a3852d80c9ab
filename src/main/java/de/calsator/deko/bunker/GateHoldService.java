package de.calsator.deko.bunker;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side validation of gate holds ({@link GateHoldPayload}).
 *
 * The server checks that the targeted block is a door that operates by holding, that the player is close
 * enough, and that the hold lasted {@link #HOLD_TICKS} (minus a small tolerance) before toggling the door.
 */
public final class GateHoldService {
    private GateHoldService() {
    }

    /** 3 seconds at 20 ticks per second. */
    public static final int HOLD_TICKS = 60;

    /** Grace at the server's end, so client/server tick skew never voids a true hold. */
    private static final int TOLERANCE = 6;

    /** Maximum reach of 6.5 blocks, squared. */
    private static final double REACH_SQ = 6.5 * 6.5;

    /** In-progress holds by player. */
    private static final Map<UUID, Hold> HOLDS = new ConcurrentHashMap<>();

    public static void handle(ServerPlayer player, GateHoldPayload payload) {
        ServerLevel level = player.level();
        // Unloaded positions are ignored, so a packet never reads a block state from an unloaded
        // chunk.
        if (!level.isLoaded(payload.pos())) {
            return;
        }
        BlockState state = level.getBlockState(payload.pos());
        if (!(state.getBlock() instanceof BunkerDoorBlock block) || !block.kind().holdToOperate()
                || player.distanceToSqr(Vec3.atCenterOf(payload.pos())) > REACH_SQ) {
            return;
        }
        // The hold belongs to the master, whichever part the client aimed at.
        BlockPos master = block.masterPos(payload.pos(), state);
        // Game time counts server ticks, the same unit as HOLD_TICKS.
        long now = level.getGameTime();

        if (payload.complete()) {
            // The hold is removed even when the check fails, so a repeated completion without a
            // new start never toggles. At least 60 - 6 = 54 ticks must have passed.
            Hold hold = HOLDS.remove(player.getUUID());
            // A hold started on another door doesn't count.
            if (hold != null && hold.master().equals(master) && now - hold.startTick() >= HOLD_TICKS - TOLERANCE
                    && level.getBlockEntity(master) instanceof BunkerDoorBlockEntity door) {
                door.toggle(player);
            }
        } else {
            // A new start replaces any earlier hold by this player and restarts the clock.
            HOLDS.put(player.getUUID(), new Hold(master, now));
        }
    }

    /** Drops the player's hold in progress, if any. */
    public static void forget(ServerPlayer player) {
        HOLDS.remove(player.getUUID());
    }

    private record Hold(BlockPos master, long startTick) {
    }
}
