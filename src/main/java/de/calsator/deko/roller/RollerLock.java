/*
 * Keeps per-level records of which rolling doors are sealed and who has claimed them, and answers
 * client lock requests over a two-packet protocol. A request is checked for reach and resolved to
 * a Target, which is the door's master position plus its live gate or garage cells. It is then
 * checked for authorization before any seal or release runs. The reply re-reads the real state and
 * sends it back. A high-priority right-click listener refuses entry through sealed bunker doors,
 * and placing a garage door cell claims it for the placer.
 */
package de.calsator.deko.roller;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.calsator.deko.bunker.BunkerDoorAccess;
import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.BunkerDoorBlockEntity;
import de.calsator.deko.roller.client.RollerLockClientHooks;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.level.BlockEvent;
import de.calsator.neofab.neoforge.network.PacketDistributor;
import de.calsator.neofab.neoforge.network.event.RegisterPayloadHandlersEvent;
import de.calsator.neofab.neoforge.network.registration.PayloadRegistrar;
import de.ixvenia.dtcfurniture.macaw.GarageDoorBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/** Rolling-door relay lock: seal-state (SavedData) + ownership + the sealed relay's wire protocol. */
public final class RollerLock {

    /**
     * Each server request and each reply sent is logged at info level.
     */
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Lock state codes carried in LockState.state; stateOf computes them, and a seal outranks a
     * bolt.
     */
    public static final int FREE = 0, BOLTED = 1, SEALED = 2;

    /**
     * Action codes carried in LockRequest.action. An authorized request with any other nonzero
     * value changes nothing and gets NOTE_NONE.
     */
    public static final int ACT_QUERY = 0, ACT_SEAL = 1, ACT_RELEASE = 2;

    /**
     * Outcome codes carried in LockState.note, one per request, chosen by handle, seal or release.
     */
    public static final int NOTE_NONE = 0, NOTE_SEALED = 1, NOTE_RELEASED = 2, NOTE_BUSY = 3,
            NOTE_OUTSIDE_UNUSED = 4, NOTE_NO_DOOR = 5, NOTE_NOT_LOCKED = 6, NOTE_FAR = 7,
            NOTE_NOT_OWNER = 8, NOTE_JAMMED = 9;

    /**
     * Key under which the bunker door toggle guard is registered in register.
     */
    public static final String GUARD = "b7_roller_lock";

    /**
     * Compared with the squared distance, so no square root is needed: a player 6 blocks from the
     * block centre gives 36 ≤ 42.25 and is served, while 7 blocks gives 49 and gets NOTE_FAR.
     */
    private static final double REACH_SQ = 6.5 * 6.5;

    // ── seal-authority seam ──────────────────────────────────────
    // The lock decides WHO MAY SEAL/RELEASE: the owner, plus anyone a registered authority allows.

    /** May this player operate the seal/vent of this durable target? */
    @FunctionalInterface
    public interface Authority {
        /**
         * Receives the resolved master position, not the clicked block, so a key switch and every
         * door cell ask about the same target.
         */
        boolean allows(Player player, ServerLevel level, BlockPos master);
    }

    /**
     * Concurrent map keyed by layer id. Registering an id again replaces the earlier layer instead
     * of adding a second one.
     */
    private static final Map<String, Authority> AUTHORITIES = new ConcurrentHashMap<>();

    /** Register (or replace) an authority layer. Any single layer that allows grants access. */
    public static void registerAuthority(String id, Authority authority) {
        // A null id or authority throws here, so the map never holds nulls.
        AUTHORITIES.put(Objects.requireNonNull(id), Objects.requireNonNull(authority));
    }

    /** Withdraw an authority layer. */
    public static void unregisterAuthority(String id) {
        // A null id is ignored rather than passed to the map.
        if (id != null) AUTHORITIES.remove(id);
    }

    /**
     * Static-only holder; never instantiated.
     */
    private RollerLock() {
    }

    // ── wiring ───────────────────────────────────────────────────

    public static void register(IEventBus bus) {
        // Must be called once during mod setup with the mod event bus; the payload listener goes
        // there, while the game listeners go on NeoForge.EVENT_BUS.
        B7TuerBuch.register(bus);
        bus.addListener(RegisterPayloadHandlersEvent.class, RollerLock::payloads);
        // HIGH priority lets the sealed-door refusal cancel the click before normal-priority
        // handlers see it.
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGH,
                RollerLock::onUse, PlayerInteractEvent.RightClickBlock.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, RollerLock::onPlaced, BlockEvent.EntityPlaceEvent.class);
        // Bunker doors may only toggle while the lock does not block their movement.
        BunkerDoorAccess.registerToggleGuard(GUARD,
                (level, master) -> !B7TuerSchloss.sperrtBewegung(level, master));
    }

    /**
     * Both handlers hand the work to the main server or client thread with enqueueWork, so level
     * data is never touched from the network thread.
     */
    private static void payloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(LockRequest.TYPE, LockRequest.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Requests whose sender is not a ServerPlayer are dropped silently.
            if (ctx.player() instanceof ServerPlayer sp) handle(sp, p);
        }));
        registrar.playToClient(LockState.TYPE, LockState.CODEC, (p, ctx) -> ctx.enqueueWork(() -> RollerLockClientHooks.state(p)));
    }

    // ── seal state ───────────────────────────────────────────────

    public static boolean isSealed(ServerLevel level, BlockPos at) {
        // Reading also prunes: a sealed entry whose block is no longer a bunker or garage door is
        // removed and saved. So a query can mark the data dirty.
        Data data = Data.get(level);
        if (!data.sealed.contains(at.asLong())) return false;
        BlockState state = level.getBlockState(at);
        if (!(state.getBlock() instanceof BunkerDoorBlock) && !(state.getBlock() instanceof GarageDoorBlock)) {
            data.sealed.remove(at.asLong());
            data.setDirty();
            return false;
        }
        return true;
    }

    private static void setSealed(ServerLevel level, BlockPos at, boolean sealed) {
        Data data = Data.get(level);
        // Set.add and Set.remove report whether anything changed, so sealing twice or releasing an
        // unsealed spot does not mark the data dirty.
        boolean changed = sealed ? data.sealed.add(at.asLong()) : data.sealed.remove(at.asLong());
        if (changed) data.setDirty();
    }

    // ── claim ownership ──────────────────────────────────────────

    /** Claim a position for an owner, or clear the claim when the owner is null. */
    public static void setOwner(ServerLevel level, BlockPos at, @Nullable UUID owner) {
        Owners data = Owners.get(level);
        // put returns the previous owner, so re-claiming with the same UUID counts as no change;
        // clearing counts only when a claim existed.
        boolean changed = owner == null
                ? data.owner.remove(at.asLong()) != null
                : !owner.equals(data.owner.put(at.asLong(), owner));
        if (changed) data.setDirty();
    }

    /** Forget the claim at this position. */
    public static void forgetOwner(ServerLevel level, BlockPos at) {
        setOwner(level, at, null);
    }

    public static @Nullable UUID ownerOf(ServerLevel level, BlockPos at) {
        Target target = resolve(level, at);
        return target == null ? null : ownerOf(level, target);
    }

    /**
     * For a garage the first claimed cell in list order decides, because any cell can carry the
     * placer's claim. Bunker doors are only looked up at their master.
     */
    static @Nullable UUID ownerOf(ServerLevel level, Target target) {
        Owners data = Owners.get(level);
        if (target.garage()) {
            for (BlockPos cell : target.cells()) {
                UUID owner = data.owner.get(cell.asLong());
                if (owner != null) return owner;
            }
            return null;
        }
        return data.owner.get(target.master().asLong());
    }

    public static boolean isAuthorized(Player player, ServerLevel level, BlockPos at) {
        Target target = resolve(level, at);
        return target != null && isAuthorized(player, level, target);
    }

    /** Same authorization rule, looked up from a bunker door block entity. */
    public static boolean isAuthorized(net.minecraft.world.entity.player.Player player, BunkerDoorBlockEntity door) {
        return door.getLevel() instanceof ServerLevel level
                && isAuthorized(player, level, door.getBlockPos());
    }

    /**
     * An unclaimed target (owner null) can still be opened by a registered authority. With no
     * layers registered, only the owner passes.
     */
    static boolean isAuthorized(Player player, ServerLevel level, Target target) {
        // Baseline ownership first; then every registered layer may only WIDEN who counts —
        // one allowing ruling from any of them opens the lock.
        UUID owner = ownerOf(level, target);
        if (owner != null && owner.equals(player.getUUID())) return true;
        for (Authority authority : AUTHORITIES.values()) {
            if (authority.allows(player, level, target.master())) return true;
        }
        return false;
    }

    /** Whoever places a garage door cell claims that cell; ownerOf reads claims back across all cells. */
    private static void onPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only server players placing a garage door block claim it. Other placers and other block
        // kinds leave ownership untouched.
        if (event.getLevel() instanceof ServerLevel level
                && event.getEntity() instanceof ServerPlayer player
                && event.getPlacedBlock().getBlock() instanceof GarageDoorBlock) {
            setOwner(level, event.getPos(), player.getUUID());
        }
    }

    // ── resolve doors ────────────────────────────────────────────

    /** The durable locking subject behind a clicked door or key switch block, or null if none. */
    static @Nullable Target resolve(ServerLevel level, BlockPos clicked) {
        // An unloaded chunk yields null, so a request never forces a chunk to load.
        if (!level.hasChunkAt(clicked)) return null;
        BlockState state = level.getBlockState(clicked);
        // Only bunker door kinds that abschliessbar accepts are lock targets. If the master
        // position has no BunkerDoorBlockEntity, the result is null.
        if (state.getBlock() instanceof BunkerDoorBlock block
                && B7TuerSchloss.abschliessbar(block.kind())) {
            BlockPos master = block.masterPos(clicked, state);
            return level.getBlockEntity(master) instanceof BunkerDoorBlockEntity gate
                    ? new Target(false, master, level.getBlockState(master), gate, List.of()) : null;
        }
        // the key switch answers for the gate it belongs to
        if (state.getBlock() instanceof RollerKeySwitchBlock) {
            // The gate's own position and state become the master, so switch and door share one
            // sealed entry and one claim.
            BunkerDoorBlockEntity gate = RollerKeySwitchBlock.findGate(level, clicked);
            return gate == null ? null
                    : new Target(false, gate.getBlockPos(), gate.getBlockState(), gate, List.of());
        }
        if (state.getBlock() instanceof GarageDoorBlock) {
            // An empty cell list means no usable garage. The stored state is the clicked cell's,
            // which facing and open read later.
            List<BlockPos> cells = GarageDoorBlock.cells(level, clicked, state);
            return cells.isEmpty() ? null
                    : new Target(true, garageMaster(cells), state, null, cells);
        }
        return null;
    }

    /** The anchor of a garage column: the lowest cell, ties broken by the smaller packed position. */
    public static BlockPos garageMaster(List<BlockPos> cells) {
        // Needs at least one cell. With cells at y=64 and y=63 the y=63 cell wins; at equal y the
        // smaller asLong wins, so every cell of one column picks the same master.
        BlockPos min = cells.get(0);
        for (BlockPos cell : cells) {
            if (cell.getY() < min.getY()
                    || (cell.getY() == min.getY() && cell.asLong() < min.asLong())) {
                min = cell;
            }
        }
        return min;
    }

    /**
     * Base state before the lock book's override: a seal beats a bolt, and garages have no gate
     * and so are never BOLTED.
     */
    private static int b7$stateOfOrig(ServerLevel level, Target target) {
        if (isSealed(level, target.master())) return SEALED;
        return !target.garage() && target.gate() != null && target.gate().isLocked() ? BOLTED : FREE;
    }

    // ── server side ──────────────────────────────────────────────

    public static void handle(ServerPlayer player, LockRequest request) {
        // When vorAnfrage returns true the request is taken over there and this method sends no
        // reply.
        if (B7TuerSchloss.vorAnfrage(player, request)) return;

        ServerLevel level = player.level();
        if (!(level instanceof ServerLevel)) return;

        BlockPos at = request.pos();
        LOG.info("B7LOCK server request action={} pos={} player={}", request.action(), at.toShortString(), player.getName().getString());

        // Too-far and no-door replies echo the clicked position as both pos and master and report
        // FREE, unauthorized and closed.
        if (player.distanceToSqr(Vec3.atCenterOf(at)) > REACH_SQ) {
            reply(player, new LockState(at, at, false, FREE, false, false, NOTE_FAR));
            return;
        }
        Target target = resolve(level, at);
        if (target == null) {
            reply(player, new LockState(at, at, false, FREE, false, false, NOTE_NO_DOOR));
            return;
        }

        boolean authorized = isAuthorized(player, level, target);
        int note = NOTE_NONE;
        // A query never changes anything but still reports whether the player is authorized, so
        // the panel can show its controls.
        if (request.action() != ACT_QUERY) {
            if (!authorized) note = NOTE_NOT_OWNER;
            else if (request.action() == ACT_SEAL) note = seal(level, player, target);
            else if (request.action() == ACT_RELEASE) note = release(level, player, target);
        }

        // re-read: the panel needs the TRUE state, not the intended one
        Target fresh = resolve(level, target.master());
        // Falls back to the old target if the master no longer resolves. Master and garage in the
        // reply always come from the first resolve; state and open come from the fresh one.
        if (fresh == null) fresh = target;
        reply(player, new LockState(at, target.master(), target.garage(),
                stateOf(level, fresh), fresh.open(), authorized, note));
    }

    private static void reply(ServerPlayer player, LockState state) {
        // A player without a connection gets nothing, but the action has already taken effect.
        if (player.connection != null) {
            LOG.info("B7LOCK server reply state={} note={} authorized={} open={}", state.state(), state.note(), state.authorized(), state.open());
            PacketDistributor.sendToPlayer(player, state);
        }
    }

    /** Seal this door; an open door is closed first. */
    static int seal(ServerLevel level, ServerPlayer player, Target target) {
        // Sealing an already sealed door returns NOTE_SEALED at once, with no sound and no
        // movement.
        if (isSealed(level, target.master())) return NOTE_SEALED;
        if (target.garage()) {
            // A garage that is already moving is refused. An open garage has its close started,
            // and the seal is stored at once without waiting for the motion to finish.
            if (GarageMotion.busy(level, target.master())) return NOTE_BUSY;
            // a sealed garage door is closed
            if (target.open()) GarageMotion.close(level, target.cells(), player);
        } else {
            BunkerDoorBlockEntity gate = target.gate();
            // Checked in order: a missing or moving gate is busy, a jammed one reports
            // NOTE_JAMMED, and an open gate must accept keyToggle to close, or nothing is sealed.
            if (gate == null || gate.moving()) return NOTE_BUSY;
            if (gate.jam() > 0) return NOTE_JAMMED;
            if (gate.isOpen() && !gate.keyToggle(player)) return NOTE_BUSY; // no close → no seal
        }
        // The seal is stored only after every check has passed, so a refused seal leaves the data
        // unchanged.
        setSealed(level, target.master(), true);
        level.playSound(null, target.master(), SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.9F, 0.6F);
        level.playSound(null, target.master(), SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.7F, 1.0F);
        return NOTE_SEALED;
    }

    static int release(ServerLevel level, ServerPlayer player, Target target) {
        // Release clears both layers in one step. A door that is neither sealed nor bolted reports
        // NOTE_NOT_LOCKED and plays nothing. Unlike seal, it does not check for movement.
        boolean sealed = isSealed(level, target.master());
        boolean bolted = !target.garage() && target.gate() != null && target.gate().isLocked();
        if (!sealed && !bolted) return NOTE_NOT_LOCKED;
        if (sealed) setSealed(level, target.master(), false);
        // bolted is true only for a non-null gate, so gate() cannot be null here.
        if (bolted) target.gate().setLocked(false);     // the full vent also drops the bolt
        level.playSound(null, target.master(), SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.8F, 1.3F);
        level.playSound(null, target.master(), SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.5F, 1.4F);
        return NOTE_RELEASED;
    }

    // ── rule 1: sealed doors give no entry ───────────────────────

    /**
     * Refuses main-hand use of a sealed lockable bunker door. Registered at high priority
     * so it runs before other handlers; only acts on clicks not already cancelled or denied.
     */
    private static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // Skips client-side events, clicks already cancelled or with block use denied, and
        // off-hand clicks, so one click is refused once.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (event.isCanceled() || event.getUseBlock() == TriState.FALSE) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        BlockState state = level.getBlockState(event.getPos());
        // The seal is looked up at the door's master, so clicking any cell of a sealed door is
        // refused.
        if (state.getBlock() instanceof BunkerDoorBlock block
                && B7TuerSchloss.abschliessbar(block.kind())
                && isSealed(level, block.masterPos(event.getPos(), state))) {
            refused(level, event.getEntity(), event.getPos());
            event.setCanceled(true);
            // The cancelled click is reported as handled on the server, so the door does not open.
            event.setCancellationResult(InteractionResult.SUCCESS_SERVER);
        }
    }

    /** Overlay message and lock sound for a refused use of a sealed door. */
    public static void refused(ServerLevel level, Player player, BlockPos at) {
        // Authorized players get a hint naming a keybind; the key shown depends on whether
        // b7_settlements is loaded. Everyone else gets the foreign-seal message.
        Target target = resolve(level, at);
        if (target != null && isAuthorized(player, level, target)) {
            player.sendOverlayMessage(Component.translatable(
                    "message.b7_furniture.lock.sealed", Component.keybind(ModList.get().isLoaded("b7_settlements")
                            ? "key.b7_settlements.search_loot" : "key.b7_furniture.gate_hold")));
        } else {
            player.sendOverlayMessage(Component.translatable("message.b7_furniture.lock.sealed_foreign"));
        }
        level.playSound(null, at, SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.9F, 1.15F);
    }

    /**
     * Every state sent to clients passes through zustand, which receives the base value and
     * returns the final code.
     */
    static int stateOf(ServerLevel level, Target target) {
        // the lock book may override the base seal/bolt state
        return B7TuerSchloss.zustand(level, target, b7$stateOfOrig(level, target));
    }

    // ── state ────────────────────────────────────────────────────

    /** The relay memory: which durable targets are SEALED. */
    public static final class Data extends SavedData {

        /**
         * Stored as a plain list of packed positions. Loading into a HashSet merges duplicates,
         * and saving writes the set in its own iteration order.
         */
        static final Codec<Data> CODEC = Codec.LONG.listOf().xmap(list -> {
            Data data = new Data();
            data.sealed.addAll(list);
            return data;
        }, data -> new ArrayList<>(data.sealed));

        /**
         * Saved per level under b7_furniture:sealed_doors and created empty by Data::new on first
         * use.
         */
        static final SavedDataType<Data> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("b7_furniture", "sealed_doors"),
                Data::new, CODEC, null);

        /**
         * Packed BlockPos.asLong values of sealed masters, never of other door cells.
         */
        final Set<Long> sealed = new HashSet<>();

        /**
         * Returns the level's instance, creating and registering an empty one if none exists yet.
         * Callers change the set directly and must call setDirty for it to be saved.
         */
        static Data get(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(TYPE);
        }
    }

    // ── wire protocol ────────────────────────────────────────────

    /** Client → server: query, seal or release the lock at a position. */
    public record LockRequest(BlockPos pos, int action) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<LockRequest> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("b7_furniture", "lock_request"));

        /**
         * Wire order is position then VarInt action; a client built with a different order would
         * decode garbage.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, LockRequest> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, LockRequest::pos,
                ByteBufCodecs.VAR_INT, LockRequest::action,
                LockRequest::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server → client: the resolved lock state and the outcome note of the request. */
    public record LockState(BlockPos pos, BlockPos master, boolean garage, int state, boolean open,
                            boolean authorized, int note) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<LockState> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("b7_furniture", "lock_state"));

        /**
         * The field order here is the wire format and must match on both sides; the three ints are
         * VarInts and the flags single booleans.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, LockState> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, LockState::pos,
                BlockPos.STREAM_CODEC, LockState::master,
                ByteBufCodecs.BOOL, LockState::garage,
                ByteBufCodecs.VAR_INT, LockState::state,
                ByteBufCodecs.BOOL, LockState::open,
                ByteBufCodecs.BOOL, LockState::authorized,
                ByteBufCodecs.VAR_INT, LockState::note,
                LockState::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Gate claims: claimed position → owner UUID. */
    public static final class Owners extends SavedData {

        /**
         * One saved claim: a packed position and its owner UUID under the keys pos and owner.
         */
        private record Entry(long pos, UUID owner) {

            static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    Codec.LONG.fieldOf("pos").forGetter(Entry::pos),
                    UUIDUtil.CODEC.fieldOf("owner").forGetter(Entry::owner)).apply(instance, Entry::new));
        }

        /**
         * On load, a later entry for the same position overwrites an earlier one.
         */
        static final Codec<Owners> CODEC = Entry.CODEC.listOf().xmap(list -> {
            Owners data = new Owners();
            for (Entry entry : list) data.owner.put(entry.pos(), entry.owner());
            return data;
        }, data -> {
            List<Entry> list = new ArrayList<>();
            data.owner.forEach((pos, id) -> list.add(new Entry(pos, id)));
            return list;
        });

        /**
         * Kept separate from the seal data under b7_furniture:gate_owners, so a claim outlives
         * seal changes.
         */
        static final SavedDataType<Owners> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("b7_furniture", "gate_owners"),
                Owners::new, CODEC, null);

        /**
         * Packed claimed positions mapped to owners. For garages each placed cell has its own
         * claim.
         */
        final Map<Long, UUID> owner = new HashMap<>();

        static Owners get(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(TYPE);
        }
    }

    // ── resolved machine ─────────────────────────────────────────

    /** Lock subject resolved from a clicked position: durable master. */
    record Target(boolean garage, BlockPos master, BlockState state,
                  @Nullable BunkerDoorBlockEntity gate, List<BlockPos> cells) {

        /**
         * Reads FACING from whichever block kind the target is; the state is the master's for
         * bunker doors and the clicked cell's for garages.
         */
        Direction facing() {
            return garage ? state.getValue(GarageDoorBlock.FACING)
                    : state.getValue(BunkerDoorBlock.FACING);
        }

        /**
         * A garage reads OPEN from the block state captured when the target was resolved. A bunker
         * door asks its live block entity, and a missing gate counts as closed.
         */
        boolean open() {
            return garage ? state.getValue(GarageDoorBlock.OPEN)
                    : gate != null && gate.isOpen();
        }
    }

}
