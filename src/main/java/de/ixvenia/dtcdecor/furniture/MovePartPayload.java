package de.ixvenia.dtcdecor.furniture;

import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.ixvenia.dtcdecor.DtcDecor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Client → server: move one part, either by a click that toggles it or by
 * driving it toward {@code value} at {@code speed}.
 *
 * <p>Any client may send these, so the payload is checked before it reaches
 * the world: the sender is rate limited, must be in reach and allowed to
 * edit the position, the speed is clamped, a held part accepts nothing and
 * a lock holds back anything that opens.
 */
public record MovePartPayload(BlockPos pos, int part, int value, float speed, int flags)
        implements CustomPacketPayload {

    /** Final value of the gesture. */
    public static final int FINAL = 1;
    /** Open/close toggle: the server picks the direction itself. */
    public static final int CLICK = 2;
    /** Click that closes instead. Meaningless without {@link #CLICK}. */
    public static final int CLOSE = 4;

    public static final Type<MovePartPayload> TYPE = new Type<>(DtcDecor.id("move_part"));

    /**
     * Field order here is the wire format; client and server must agree on it.
     */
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

    // Per player and second: a packet budget, plus a smaller extra budget
    // for click and final packets once the first is spent.
    private static final int BUDGET_PER_SECOND = 30;
    private static final int INTERRUPTS_PER_SECOND = 12;
    private static final long QUIET_NANOS = 60_000_000_000L;
    /**
     * Per player: [start of current one-second window in nanos, packets in window, extra
     * click/final packets in window].
     */
    private static final Map<UUID, long[]> RATE = new ConcurrentHashMap<>();

    /** Counts the packet against the budgets; packets beyond them are
     *  not answered. */
    private static boolean zulaessig(long[] counts, int flags) {
        // Every packet raises the main count, even after the budget is spent. Once 30 are used,
        // only click or final packets pass, up to 12 more, for at most 42 per window.
        if (++counts[1] <= BUDGET_PER_SECOND) {
            return true;
        }
        if ((flags & (CLICK | FINAL)) != 0 && ++counts[2] <= INTERRUPTS_PER_SECOND) {
            return true;
        }
        return false;
    }

    /** Once the map grows, evict anyone who has been quiet for a full
     *  minute so it stays bounded. */
    private static void aufraeumen(Map<UUID, long[]> rate, long nanos) {
        // Below 65 entries nothing is evicted. "Quiet" is measured from the start of a player's
        // latest window, not from the last packet.
        if (rate.size() > 64) {
            rate.entrySet().removeIf(e -> nanos - e.getValue()[0] > QUIET_NANOS);
        }
    }

    public static void handle(MovePartPayload msg, IPayloadContext ctx) {
        // NaN must never be able to reach the motion state.
        if (!Float.isFinite(msg.speed)) {
            return;
        }
        if (!(ctx.player() instanceof ServerPlayer sp) || sp.isSpectator() || !sp.isAlive()) {
            return;
        }

        long nanos = System.nanoTime();
        long[] rates = RATE.computeIfAbsent(sp.getUUID(), k -> new long[]{nanos, 0, 0});
        // An entry evicted here is still used for this packet. Being over a minute old, its window
        // resets just below.
        aufraeumen(RATE, nanos);
        // Fixed windows started by the first packet after a lapse, not a sliding window.
        if (nanos - rates[0] > 1_000_000_000L) {
            rates[0] = nanos;
            rates[1] = 0;
            rates[2] = 0;
        }
        if (!zulaessig(rates, msg.flags)) {
            return;
        }

        ServerLevel level = sp.level();
        // Cheapest gate first: packets for positions that are not even
        // loaded go nowhere. Then reach, edit permission and spawn
        // protection.
        if (!level.isLoaded(msg.pos)) {
            return;
        }
        // Eye to block centre, with 2.5 blocks of slack, compared squared: a range of 4.5 gives
        // 7.0, checked against 49.0.
        double reach = sp.blockInteractionRange() + 2.5;
        if (sp.getEyePosition().distanceToSqr(Vec3.atCenterOf(msg.pos)) > reach * reach) {
            return;
        }
        // The client predicts its own motion, so a refusal resends the
        // server's state to correct it.
        if (!level.mayInteract(sp, msg.pos)
                || level.getServer().isUnderSpawnProtection(level, msg.pos, sp)) {
            level.sendBlockUpdated(msg.pos, level.getBlockState(msg.pos),
                    level.getBlockState(msg.pos), Block.UPDATE_CLIENTS);
            return;
        }
        // An out-of-range part index is dropped without a resync.
        if (!(level.getBlockEntity(msg.pos) instanceof FurnitureBlockEntity be)
                || msg.part < 0 || msg.part >= be.partCount()) {
            return;
        }
        // A held part refuses any motion; a lock refuses only motion that
        // opens. A click resolves its direction on the server, so it is
        // judged by the part's current openness and the close flag.
        boolean openward = (msg.flags & CLICK) != 0
                ? be.openness(msg.part) == 0 && (msg.flags & CLOSE) == 0
                : msg.value > be.openness(msg.part);
        // Held wins over locked. Both refusals resync the client, but only a lock refusal plays
        // the rattle below.
        if (be.held(msg.part)
                || (openward && FurnitureMechanism.locked(level, msg.pos, be))) {
            if (openward && !be.held(msg.part)) {
                // Quiet, high-pitched iron door close as feedback that the part is locked.
                level.playSound(null, msg.pos, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.4f, 1.6f);
            }
            level.sendBlockUpdated(msg.pos, be.getBlockState(), be.getBlockState(), Block.UPDATE_CLIENTS);
            return;
        }
        // A click ignores value and speed. FINAL only matters for the budget and for applyMotion.
        if ((msg.flags & CLICK) != 0) {
            be.click(sp, msg.part, (msg.flags & CLOSE) != 0);
        } else {
            // The speed is clamped on adoption so no pathological value
            // reaches the motion state.
            be.applyMotion(sp, msg.part, msg.value, Math.clamp(msg.speed, -20f, 20f), (msg.flags & FINAL) != 0);
        }
    }
}
