package de.ixvenia.dtcfurniture.motion;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.level.ChunkWatchEvent;
import de.calsator.neofab.neoforge.event.tick.LevelTickEvent;
import de.calsator.neofab.neoforge.network.PacketDistributor;
import de.ixvenia.dtcfurniture.DtcFurniture;
import de.ixvenia.dtcfurniture.network.OpeningSyncPayload;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Server side of hand-moved vanilla doors, trapdoors and fence gates: stored
 * partial openness, movement grants, and the sweep that resets an opening
 * when an entity stands in it.
 */
public final class VanillaOpenings {
    public static final int PART = -1;

    /**
     * The hit-stop sweep runs every this many ticks.
     */
    private static final int CHECK_EVERY = 4;

    /**
     * How long a movement grant stays valid, in ticks.
     */
    private static final long GRANT_TICKS = 60;

    /**
     * pos is BlockPos.asLong of the canonical block; until is a game time in ticks.
     */
    private record Grant(long pos, long until) {
    }

    /**
     * Server-internal movement grants; nothing reaches disk.
     */
    private static final Map<UUID, Grant> GRANTS = new HashMap<>();
    /**
     * The keyboard-intent scope from dtc core's api, looked up reflectively;
     * null when it is absent.
     */
    private static @Nullable Method keyboardScope;
    /**
     * Set on the first lookup so the reflective search runs at most once.
     */
    private static boolean keyboardScopeLooked;

    private VanillaOpenings() {
    }

    // --- persistence ----------------------------------------------------

    /**
     * Partial openness per block; absence means "follow the vanilla state".
     */
    public static final class Data extends SavedData {
        private record Row(long pos, int value) {
            static final Codec<Row> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                    Codec.LONG.fieldOf("pos").forGetter(Row::pos),
                    Codec.INT.fieldOf("value").forGetter(Row::value)
            ).apply(inst, Row::new));
        }

        /**
         * Only strictly partial values 1..254 are loaded; 0 and 255 are carried by the vanilla
         * open state, so such rows are dropped.
         */
        static final Codec<Data> CODEC = Row.CODEC.listOf().xmap(rows -> {
            Data data = new Data();
            for (Row row : rows) {
                if (row.value > 0 && row.value < 255) {
                    data.angles.put(row.pos, row.value);
                }
            }
            return data;
        }, data -> data.angles.entrySet().stream()
                .map(e -> new Row(e.getKey(), e.getValue())).toList());

        static final SavedDataType<Data> TYPE = new SavedDataType<>(
                DtcFurniture.id("vanilla_openings"), Data::new, CODEC, null);

        final Map<Long, Integer> angles = new HashMap<>();

        void put(BlockPos pos, int value) {
            Integer old = this.angles.put(pos.asLong(), value);
            // Marks dirty only on a real change, so repeating a value causes no save.
            if (old == null || old != value) {
                setDirty();
            }
        }

        void remove(BlockPos pos) {
            if (this.angles.remove(pos.asLong()) != null) {
                setDirty();
            }
        }
    }

    static Data data(ServerLevel level) {
        // Creates the data if absent; the tick and chunk paths use get instead, so they never
        // create it.
        return level.getDataStorage().computeIfAbsent(Data.TYPE);
    }

    /**
     * The stored entry's openness, or -1 if there is none.
     */
    public static int stored(ServerLevel level, BlockPos pos) {
        Integer value = data(level).angles.get(pos.asLong());
        return value == null ? -1 : value;
    }

    /**
     * Do the stored entries survive the codec?
     */
    public static boolean codecRoundTrip(ServerLevel level) {
        Data data = data(level);
        JsonElement json = Data.CODEC.encodeStart(JsonOps.INSTANCE, data).getOrThrow();
        // False if any entry lies outside 1..254, since decoding drops it.
        return Data.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow().angles.equals(data.angles);
    }

    // --- openness and control ---------------------------------------------

    /**
     * The stored openness while the block is open, otherwise 255 or 0 from
     * its vanilla state.
     */
    public static int openness(ServerLevel level, BlockPos pos, BlockState state) {
        Integer stored = data(level).angles.get(pos.asLong());
        // A stored value is ignored while the block is closed, so a stale entry reads as 0.
        if (stored != null && OpeningGeometry.isOpen(state)) {
            return stored;
        }
        return OpeningGeometry.isOpen(state) ? 255 : 0;
    }

    /**
     * A client asks to move an opening; the server checks permission, resends
     * the real state on rejection and otherwise applies the clamped target.
     */
    public static void move(ServerPlayer player, BlockPos pos, int target, float volume) {
        ServerLevel level = player.level();
        BlockState given = level.getBlockState(pos);
        if (!OpeningGeometry.handOpenable(given)) {
            return;
        }
        // The wire may name either half of a door; the state is the half.
        BlockPos canonical = OpeningGeometry.canonical(given, pos);
        BlockState state = level.getBlockState(canonical);
        if (!OpeningGeometry.handOpenable(state)) {
            return;
        }
        // Permission is checked at the position the client named, the grant is keyed by the
        // canonical one; a rejected client gets the current value back so its view snaps back.
        if (!allowed(player, pos, canonical)) {
            resend(player, level, canonical, state);
            return;
        }
        int current = openness(level, canonical, state);
        int next = Math.clamp(target, 0, 255);
        // No change means no sync and no sound.
        if (next == current) {
            return;
        }
        set(level, canonical, state, next, player, volume);
    }

    /**
     * A live grant for the same block is renewed and passes; otherwise the
     * move must pass as a real right-click on the block, which then grants
     * the following ticks.
     */
    private static boolean allowed(ServerPlayer player, BlockPos pos, BlockPos canonical) {
        long now = player.level().getGameTime();
        Grant existing = GRANTS.get(player.getUUID());
        // Each accepted move extends the grant to 60 ticks from now, so a continuous drag keeps it
        // alive; while it lives, spectator state and mayInteract are not rechecked.
        if (existing != null && existing.pos == canonical.asLong() && now <= existing.until) {
            GRANTS.put(player.getUUID(), new Grant(existing.pos, now + GRANT_TICKS));
            return true;
        }
        if (player.isSpectator() || !player.level().mayInteract(player, pos)) {
            return false;
        }
        // A synthetic hit at the block centre from above stands in for a real click, so handlers
        // that cancel or deny the use also deny the move.
        var event = deliberateUse(player, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        if (event.isCanceled() || event.getUseBlock() == TriState.FALSE) {
            return false;
        }
        // One grant per player; a grant for another block is replaced.
        GRANTS.put(player.getUUID(), new Grant(canonical.asLong(), now + GRANT_TICKS));
        return true;
    }

    /**
     * Posts a right-click event, inside the keyboard-intent scope when that
     * api is available.
     */
    private static PlayerInteractEvent.RightClickBlock deliberateUse(
            ServerPlayer player, BlockPos pos, BlockHitResult hit) {
        var event = new PlayerInteractEvent.RightClickBlock(
                player, InteractionHand.MAIN_HAND, pos, hit);
        if (!keyboardScopeLooked) {
            keyboardScopeLooked = true;
            try {
                keyboardScope = Class.forName(
                                "de.ixvenia.dtccore.api.InteractionIntentContext", true,
                                VanillaOpenings.class.getClassLoader())
                        .getMethod("callKeyboardBlockOnlyWithEmptyHands",
                                PlayerInteractEvent.RightClickBlock.class, Supplier.class);
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                keyboardScope = null;
            }
        }
        if (keyboardScope != null) {
            try {
                keyboardScope.invoke(null, event,
                        (Supplier<Object>) () -> NeoForge.EVENT_BUS.post(event));
                return event;
            } catch (ReflectiveOperationException | RuntimeException e) {
                // After a failed invoke the scope is not tried again this run; a fresh event is
                // posted because the first one may already have been posted or changed.
                keyboardScope = null;
                // Retry with a fresh event outside the scope.
                var fresh = new PlayerInteractEvent.RightClickBlock(
                        player, InteractionHand.MAIN_HAND, pos, hit);
                NeoForge.EVENT_BUS.post(fresh);
                return fresh;
            }
        }
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    private static boolean moving(Entity entity, BlockPos pos, long now) {
        Grant grant = GRANTS.get(entity.getUUID());
        return grant != null && grant.pos == pos.asLong() && now <= grant.until;
    }

    /**
     * Moves and records: switches the vanilla open state when needed; if the
     * block refuses the change, the stored entry is dropped and clients get
     * the real state. Otherwise partial values are stored and synced.
     */
    static void set(ServerLevel level, BlockPos pos, BlockState state, int next, @Nullable ServerPlayer player, float volume) {
        boolean open = next > 0;
        // The vanilla state changes only when crossing between closed and any opening.
        if (open != OpeningGeometry.isOpen(state)) {
            setOpenState(level, pos, state, open, player, volume);
            BlockState after = level.getBlockState(pos);
            // The block kept its old state, so the entry is dropped and clients get the full value
            // that matches it.
            if (OpeningGeometry.isOpen(after) != open) {
                data(level).remove(pos);
                sync(level, pos, OpeningGeometry.isOpen(after) ? 255 : 0);
                return;
            }
        }
        // Only partial values are stored; 0 and 255 follow the vanilla state.
        if (next > 0 && next < 255) {
            data(level).put(pos, next);
        } else {
            data(level).remove(pos);
        }
        sync(level, pos, next);
    }

    /**
     * Sets the vanilla OPEN property directly and plays the matching sound
     * and game event.
     */
    private static void setOpenState(ServerLevel level, BlockPos pos, BlockState state, boolean open, @Nullable ServerPlayer player, float volume) {
        Block block = state.getBlock();
        // Example: volume 1 gives a gain of 0.65, and |volume| of about 2.17 or more reaches the
        // 1.0 cap; pitch varies from 0.9 to 1.0.
        float gain = Math.clamp(0.35F + Math.abs(volume) * 0.3F, 0.35F, 1.0F);
        float pitch = 0.9F + level.getRandom().nextFloat() * 0.1F;
        if (block instanceof DoorBlock) {
            level.setBlock(pos, state.setValue(DoorBlock.OPEN, open), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
            BlockSetType type = ((DoorBlock) block).type();
            sound(level, pos, open ? type.doorOpen() : type.doorClose(), gain, pitch);
        } else if (block instanceof TrapDoorBlock) {
            BlockState toggled = state.setValue(TrapDoorBlock.OPEN, open);
            level.setBlock(pos, toggled, Block.UPDATE_CLIENTS);
            // A waterlogged trapdoor schedules a water tick so the water is updated after the
            // change.
            if (toggled.hasProperty(BlockStateProperties.WATERLOGGED) && toggled.getValue(BlockStateProperties.WATERLOGGED)) {
                level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
            }
            BlockSetType type = OpeningGeometry.trapdoorType(block);
            sound(level, pos, open ? type.trapdoorOpen() : type.trapdoorClose(), gain, pitch);
        } else if (block instanceof FenceGateBlock gate) {
            // An opening gate takes its facing from the player's direction.
            BlockState toggled = open && player != null
                    ? OpeningGeometry.gateOpenedBy(state, player.getDirection())
                    : state;
            level.setBlock(pos, toggled.setValue(FenceGateBlock.OPEN, open), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
            sound(level, pos, open ? Bruecke.fenceGateOpen(gate) : Bruecke.fenceGateClose(gate), gain, pitch);
        } else {
            // Other blocks get no state change, sound or game event.
            return;
        }
        level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
    }

    private static void sound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }

    // --- audience and the sweep ---------------------------------------------

    private static void sync(ServerLevel level, BlockPos pos, int openness) {
        // Sent to every player tracking the chunk; immutable() because pos may be a mutable
        // position.
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new OpeningSyncPayload(List.of(new OpeningSyncPayload.Entry(pos.immutable(), openness))));
    }

    private static void resend(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        PacketDistributor.sendToPlayer(player, new OpeningSyncPayload(
                List.of(new OpeningSyncPayload.Entry(pos.immutable(), openness(level, pos, state)))));
    }

    public static void onChunkSent(ChunkWatchEvent.Sent event) {
        // get, not computeIfAbsent, so a chunk send never creates saved data.
        Data data = event.getLevel().getDataStorage().get(Data.TYPE);
        if (data == null || data.angles.isEmpty()) {
            return;
        }
        ChunkPos chunk = event.getPos();
        List<OpeningSyncPayload.Entry> entries = new ArrayList<>();
        for (var e : data.angles.entrySet()) {
            BlockPos pos = BlockPos.of(e.getKey());
            // >> 4 rounds toward negative infinity, so x = -1 falls in chunk -1; every entry is
            // scanned for each chunk sent.
            if (pos.getX() >> 4 == chunk.x() && pos.getZ() >> 4 == chunk.z()) {
                entries.add(new OpeningSyncPayload.Entry(pos, e.getValue()));
            }
        }
        if (!entries.isEmpty()) {
            PacketDistributor.sendToPlayer(event.getPlayer(), new OpeningSyncPayload(entries));
        }
    }

    /**
     * The hit-stop sweep: entries whose block is no longer an open, unpowered
     * hand-openable are dropped; an opening with a living entity in it (other
     * than the player moving it) snaps back to fully open.
     */
    public static void tick(LevelTickEvent.Post event) {
        // Runs on every fourth tick of game time.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % CHECK_EVERY != 0) {
            return;
        }
        Data data = level.getDataStorage().get(Data.TYPE);
        if (data == null || data.angles.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        // Iterates a copy because data.remove changes the map inside the loop.
        for (long key : new ArrayList<>(data.angles.keySet())) {
            BlockPos pos = BlockPos.of(key);
            // Entries in unloaded chunks stay stored until their block is loaded again.
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // Closed, replaced or powered blocks lose their entry, and clients get the vanilla 0
            // or 255.
            if (!OpeningGeometry.handOpenable(state) || !OpeningGeometry.isOpen(state)
                    || (state.hasProperty(BlockStateProperties.POWERED)
                    && state.getValue(BlockStateProperties.POWERED))) {
                data.remove(pos);
                sync(level, pos, OpeningGeometry.isOpen(state) ? 255 : 0);
                continue;
            }
            // Doors are two blocks tall, so their check reaches one block up.
            boolean swung = state.getBlock() instanceof DoorBlock;
            // Deflated by 0.05 so entities merely touching the block's sides do not count.
            AABB swing = new AABB(pos).expandTowards(0.0, swung ? 1.0 : 0.0, 0.0).deflate(0.05);
            if (!level.getEntitiesOfClass(LivingEntity.class, swing,
                    e -> !e.isSpectator() && !moving(e, pos, now)).isEmpty()) {
                data.remove(pos);
                // The block is still vanilla-open, so 255 matches its state.
                sync(level, pos, 255);
            }
        }
        // Grants are kept until 200 ticks past expiry; pruning runs only when this level has
        // stored entries.
        GRANTS.values().removeIf(g -> g.until < now - 200);
    }
}
