package de.ixvenia.dtcruinwerk.motion;

import de.calsator.neofab.neoforge.network.handling.IPayloadContext;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A player moves or clicks a part. value 0..255, speed in units/tick (non-finite values
 * are dropped), flags: FINAL, CLICK, CLOSE.
 */
public record MovePartPayload(BlockPos pos, int part, int value, float speed, int flags) implements CustomPacketPayload {
    /** Final move of a drag. */
    public static final int FINAL = 1;
    /** Click on the part instead of a move. */
    public static final int CLICK = 2;
    /** With CLICK: close the part completely. */
    public static final int CLOSE = 4;

    public static final Type<MovePartPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("b7_ruins", "move_part"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MovePartPayload> CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, MovePartPayload::pos,
        ByteBufCodecs.VAR_INT, MovePartPayload::part,
        ByteBufCodecs.VAR_INT, MovePartPayload::value,
        ByteBufCodecs.FLOAT, MovePartPayload::speed,
        ByteBufCodecs.VAR_INT, MovePartPayload::flags,
        MovePartPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** At most RATE payloads per second per player, plus 12 more for FINAL or CLICK payloads. */
    private static final int RATE = 30;
    /** Per player: [windowStart (nanos), count, burst count]. */
    private static final Map<UUID, long[]> SEEN = new ConcurrentHashMap<>();

    private static boolean zulaessig(long[] w, int flags) {
        // The counter keeps rising past RATE, so every later payload in the window goes to the
        // burst check.
        if (++w[1] <= RATE) return true;
        // extra allowance only for final moves and clicks
        return (flags & (FINAL | CLICK)) != 0 && ++w[2] <= RATE * 2 / 5;
    }

    private static void aufraeumen(Map<UUID, long[]> all, long now) {
        // Drop entries idle for over a minute once many players have been seen.
        if (all.size() > 64) all.entrySet().removeIf(e -> now - e.getValue()[0] > 60_000_000_000L);
    }

    /** May the player interact at pos (not under spawn protection)? */
    static boolean darf(ServerPlayer who, BlockPos pos) {
        var world = who.level();
        return world.mayInteract(who, pos) && !world.getServer().isUnderSpawnProtection(world, pos, who);
    }

    public static void handle(MovePartPayload p, IPayloadContext ctx) {
        // Checked first because NaN passes the min/max clamp below unchanged.
        if (!Float.isFinite(p.speed())) return;
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (player.isSpectator() || !player.isAlive()) return;
        long now = System.nanoTime();
        var w = SEEN.computeIfAbsent(player.getUUID(), u -> new long[]{now, 0, 0});
        aufraeumen(SEEN, now);
        // A one-second fixed window that resets both counters.
        if (now - w[0] > 1_000_000_000L) { w[0] = now; w[1] = 0; w[2] = 0; }
        // Payloads rejected by a later check still count toward the limit.
        if (!zulaessig(w, p.flags()) || !player.level().isLoaded(p.pos())) return;
        // 64 is a squared distance: 8 blocks from the block's center.
        if (player.distanceToSqr(Vec3.atCenterOf(p.pos())) > 64) return;
        if (!darf(player, p.pos())) {
            // resend the block so the client drops its prediction
            player.level().sendBlockUpdated(p.pos(), player.level().getBlockState(p.pos()),
                player.level().getBlockState(p.pos()), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
            return;
        }
        if (player.level().getBlockEntity(p.pos()) instanceof MotionBlockEntity be) {
            // CLOSE has effect only together with CLICK.
            if ((p.flags() & CLICK) != 0) be.click(player, p.part(), (p.flags() & CLOSE) != 0);
            else {
                // Speed is clamped here and value inside apply, so sound volume and slam see at
                // most ±20.
                float speed = Math.max(-20f, Math.min(20f, p.speed()));
                be.apply(player, p.part(), p.value(), speed, (p.flags() & FINAL) != 0);
            }
        }
    }
}
