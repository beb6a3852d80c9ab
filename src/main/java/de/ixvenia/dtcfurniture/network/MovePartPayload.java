package de.ixvenia.dtcfurniture.network;

import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.ixvenia.dtcfurniture.DtcFurniture;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.contents.IlBridge;
import de.ixvenia.dtcfurniture.motion.VanillaOpenings;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Client -> server: a hand-motion event for a part of the block at
 * {@code pos}. {@code part == -1} targets the block's vanilla openable;
 * otherwise it is a part index of a storage block.
 */
public record MovePartPayload(BlockPos pos, int part, int value, float speed,
                              int flags) implements CustomPacketPayload
{
    /** Marks the final motion update of a movement. */
    public static final int FINAL = 1;
    /** One-shot click on the part instead of a motion update. */
    public static final int CLICK = 2;
    /** Together with {@link #CLICK}: the click closes the part. */
    public static final int CLOSE = 4;

    public static final Type<MovePartPayload> TYPE =
            new Type<>(DtcFurniture.id("move_part"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MovePartPayload>
            CODEC = StreamCodec.composite(
                    BlockPos.STREAM_CODEC, MovePartPayload::pos,
                    ByteBufCodecs.VAR_INT, MovePartPayload::part,
                    ByteBufCodecs.VAR_INT, MovePartPayload::value,
                    ByteBufCodecs.FLOAT, MovePartPayload::speed,
                    ByteBufCodecs.VAR_INT, MovePartPayload::flags,
                    MovePartPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    // --- server-side validation / rate limiting ----

    /** Packets allowed per player and second. */
    private static final long PER_SECOND = 30;
    /** Extra packets per second for final or click packets beyond the base rate. */
    private static final long SWAP_BURST = 12;
    /**
     * Per-player window, keyed by UUID: [0] is the window start in System.nanoTime, [1] counts all
     * packets and [2] counts extra FINAL or CLICK packets past the base rate.
     */
    private static final Map<UUID, long[]> RATE = new ConcurrentHashMap<>();

    /** One-second window start (index 0) and the counters of the window (1, 2). */
    private static boolean zulaessig(long[] fenster, int flags)
    {
        // The base budget is used up first. Only after 30 packets can FINAL or CLICK packets draw
        // on the 12 extra, so they can reach 42 per second while plain motion stops at 30.
        if (++fenster[1] <= PER_SECOND) return true;
        return (flags & (FINAL | CLICK)) != 0 && ++fenster[2] <= SWAP_BURST;
    }

    /** Evicts entries idle for over a minute once the map grows beyond 64. */
    private static void aufraeumen(Map<UUID, long[]> fenstermap, long now)
    {
        // Eviction runs only past 64 entries. 60_000_000_000 ns is 60 s, measured from each
        // entry's window start.
        if (fenstermap.size() > 64)
            fenstermap.entrySet().removeIf(
                    e -> now - e.getValue()[0] > 60_000_000_000L);
    }

    /**
     * Whether {@code player} may interact with the block at {@code pos}:
     * the world allows it and the position is not spawn-protected.
     */
    static boolean darf(ServerPlayer player, BlockPos pos)
    {
        ServerLevel level = player.level();
        return level.mayInteract(player, pos)
                && !level.getServer().isUnderSpawnProtection(level, pos, player);
    }

    public static void handle(MovePartPayload payload, IPayloadContext context)
    {
        // Drop packets with NaN or infinite speed.
        if (!Float.isFinite(payload.speed)) return;

        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.isSpectator() || !player.isAlive()) return;

        // nanoTime is monotonic, so changing the wall clock cannot reset or stretch a window.
        long now = System.nanoTime();
        long[] fenster = RATE.computeIfAbsent(
                player.getUUID(), u -> new long[] {now, 0, 0});
        // The caller's own entry may be evicted here if its window is over a minute old. It is
        // still used for this packet, and a new entry is created on the next one.
        aufraeumen(RATE, now);
        // A window older than 1_000_000_000 ns (1 s) starts over with both counters at zero.
        if (now - fenster[0] > 1_000_000_000L)
            { fenster[0] = now; fenster[1] = 0; fenster[2] = 0; }
        if (!zulaessig(fenster, payload.flags)) return;
        // Positions in unloaded chunks are dropped before any block state or block entity lookup.
        if (!player.level().isLoaded(payload.pos)) return;

        // Reach: block center within 7 blocks.
        if (player.distanceToSqr(Vec3.atCenterOf(payload.pos)) > 7.0 * 7.0)
            return;

        // Part -1 goes straight to the vanilla opening. The darf check below applies only to
        // storage parts.
        if (payload.part == -1)
        {
            VanillaOpenings.move(
                    player, payload.pos, payload.value,
                    Math.clamp(payload.speed, -20f, 20f));
        }
        else if (!darf(player, payload.pos))
        {
            // Denied: resend the block so the client resyncs its state.
            player.level().sendBlockUpdated(payload.pos,
                    player.level().getBlockState(payload.pos),
                    player.level().getBlockState(payload.pos), Block.UPDATE_CLIENTS);
        }
        else if (player.level().getBlockEntity(payload.pos)
                   instanceof StorageBlockEntity storage)
        {
            // CLICK takes precedence over a motion update. FINAL has no effect on clicks.
            if ((payload.flags & CLICK) != 0)
            {
                boolean close = (payload.flags & CLOSE) != 0;
                // Unless closing, the bridge may open its own view instead.
                if (close || !IlBridge.present() || !IlBridge.tryOpen(player))
                    storage.clickPart(player, payload.part, close);
            }
            else
            {
                float speed = Math.clamp(payload.speed, -20f, 20f);
                storage.handMoved(payload.part);
                storage.applyMotion(player, payload.part, payload.value,
                        speed, (payload.flags & FINAL) != 0);
            }
        }
    }
}
