/*
 * Tracks, on the server, which parts of motion block entities are open past their room threshold,
 * and sends their stacks to nearby players. `moved` starts or ends tracking when a part's amount
 * crosses the threshold. `tick` rechecks every tracked entry every tenth server tick, rereads the
 * contents, and delivers to players who newly came into range. All state is the static `TRACKED`
 * map keyed by dimension, packed position and part. Each `Tracked` remembers which player UUIDs
 * got the current contents, so `clear` sends the empty removal payload only to them. Right clicks
 * and the loot key both go through `aimed`, then `take`, which removes one stack and resends the
 * mirror.
 */
package de.ixvenia.dtcruinwerk.contents;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.server.ServerStoppedEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;
import de.calsator.neofab.neoforge.network.PacketDistributor;
import de.ixvenia.dtcruinwerk.Catalog;
import de.ixvenia.dtcruinwerk.loot.NativeLoot;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Welche Ruums welche Stacks zeigen - und wer sie sehen darf.
 *
 * <p>Der Server verfolgt jeden Ruum, der ueber seiner Schwelle geoeffnet ist, liest seinen Inhalt (ueber
 * {@link NativeLoot} oder die IL-Bruecke) und schickt ihn an Spieler in Reichweite. Spieler koennen einzelne
 * Stuecke per Rechtsklick oder Loot-Taste entnehmen.
 */
public final class ContentsService {

    /** Reichweite, in der die Inhalte gesendet werden. Unter {@link #FORGET_RANGE}. */
    private static final double SEND_RANGE = 24.0;

    /** Reichweite, ab der ein Spieler als nicht mehr beliefert gilt. */
    private static final double FORGET_RANGE = 40.0;

    /**
     * Entries leave on falling below threshold, an unloaded chunk, a replaced block, or server
     * stop.
     */
    private static final Map<Key, Tracked> TRACKED = new HashMap<>();
    /**
     * Counts up to 10 and is only advanced while something is tracked.
     */
    private static int ticker;

    private ContentsService() {
    }

    public static void install() {
        Bruecke.addListener(NeoForge.EVENT_BUS, ContentsService::tick, ServerTickEvent.Post.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGH,
                ContentsService::use, PlayerInteractEvent.RightClickBlock.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, e -> TRACKED.clear(), ServerStoppedEvent.class);
        // The handler reports whether the key press was consumed.
        IlBridge.registerLootKeyHandler(ContentsService::lootKey);
    }

    /**
     * Loot-Taste auf einem Ruum-Inhalt. Nimmt nur, wenn wirklich ein Ruum-Quader getroffen ist und kein Block
     * davor liegt; gibt zurueck, ob die Taste verbraucht wurde.
     */
    static boolean lootKey(ServerPlayer player) {
        if (TRACKED.isEmpty() || player.isSpectator() || !player.isAlive()) {
            return false;
        }
        Vec3 eye = player.getEyePosition();
        // Same ray length as in `aimed`, so the block clip and the item clip cover the same
        // segment.
        Vec3 to = eye.add(player.getLookAngle().scale(player.blockInteractionRange() + 0.5));
        Level level = player.level();
        // The first block along the view, handed to `aimed` so a block in front of the items can
        // win.
        BlockHitResult below = level.clip(new ClipContext(eye, to,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        Hit hit = aimed(player, below);
        if (hit == null) {
            return false;
        }
        // Consumes the key once a stack is aimed at, even if `take` then finds nothing to remove.
        take(player, hit.tracked.pos, hit.tracked.part, hit.slot);
        return true;
    }

    /**
     * The dimension is part of the key, so equal positions in different dimensions stay separate.
     */
    private static Key key(ServerLevel level, BlockPos blockPos, int part) {
        return new Key(level.dimension(), blockPos.asLong(), part);
    }

    // --- Empfang ----------------------------------------------------------------------------

    /**
     * Eine Kammer hat sich bewegt. Ueber der Schwelle wird sie verfolgt und ihr Inhalt gesendet, darunter
     * vergessen.
     */
    public static void moved(MotionBlockEntity cbe, int quarter, int amount, @Nullable ServerPlayer ctx) {
        // Client-side block entities are ignored.
        if (!(cbe.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ContentsData.Room room = ContentsData.room(cbe, quarter);
        if (room == null) {
            return;
        }
        Key key = key(level, cbe.getBlockPos(), quarter);
        Tracked tracked = TRACKED.get(key);
        // `amount` is in 0..255; for a chamber `threshold()` is ceil(255 * 0.2) = 51, so 50
        // forgets and 51 tracks.
        if (amount < room.threshold()) {
            if (tracked != null) {
                // Removed before `clear`, which sends the empty payload to every player in `sent`
                // and empties it.
                TRACKED.remove(key);
                clear(tracked);
            }
            return;
        }
        if (tracked == null) {
            tracked = new Tracked(level, cbe.getBlockPos(), quarter);
            TRACKED.put(key, tracked);
            tracked.items = read(cbe, quarter, ctx); // kann null sein -> der Tick liest spaeter nach
            // With null items this sends nothing and only empties `sent`.
            sendAll(tracked);
        } else {
            // Bereits offen. Nur mit Spielerkontext nachziehen, und nur wenn der Spiegel fehlt oder leer ist.
            if (ctx != null && (tracked.items == null || allEmpty(tracked.items))) {
                // A read with player context may return something the context-free read in `tick`
                // does not. It is retried here only while the mirror is missing or holds only
                // empty stacks.
                List<ItemStack> now = read(cbe, quarter, ctx);
                if (!same(now, tracked.items)) {
                    tracked.items = now;
                    sendAll(tracked);
                }
            }
        }
    }

    /**
     * Also true for an empty list.
     */
    private static boolean allEmpty(List<ItemStack> items) {
        for (ItemStack s : items) {
            if (!s.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Liest den Inhalt einer Kammer: ueber {@link NativeLoot}, wenn aktiv, sonst ueber die IL-Bruecke.
     * Null, wenn kein Inhalt bekannt ist.
     */
    private static @Nullable List<ItemStack> read(MotionBlockEntity cbe, int quarter, @Nullable ServerPlayer ctx) {
        // The cast holds because every caller gets the block entity from a `ServerLevel`.
        ServerLevel level = (ServerLevel) cbe.getLevel();
        if (!NativeLoot.active()) {
            if (!IlBridge.contents()) {
                return null;
            }
            // Mit Spieler zuerst dessen Sicht, sonst der direkte Blick in die Kammer.
            List<ItemStack> via = ctx != null ? IlBridge.view(ctx, cbe.getBlockPos(), quarter) : null;
            return via != null ? via : IlBridge.peek(level, cbe.getBlockPos(), quarter);
        }
        // `quarter` must be a valid index; callers ensure it through `room()` or `count()`.
        Catalog.Compartment comp = cbe.comps().get(quarter);
        return NativeLoot.contents(level, cbe.getBlockState().getBlock(), comp, cbe.getBlockPos(), ctx);
    }

    /**
     * Null equals only null. Otherwise it compares pairwise in order with `ItemStack.matches`, so
     * a reordering counts as a change.
     */
    private static boolean same(@Nullable List<ItemStack> a, @Nullable List<ItemStack> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!ItemStack.matches(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static ContentsPayload payload(Tracked t) {
        // A null mirror turns into an empty list, which the client treats as removal.
        return new ContentsPayload(t.pos, t.part, t.items == null ? List.of() : t.items);
    }

    private static boolean near(ServerPlayer player, Tracked t, double range) {
        // Different level means not near. Otherwise it compares squared distance to the block
        // centre, e.g. range 24 against 576.
        return player.level() == t.level && player.distanceToSqr(t.pos.getX() + 0.5, t.pos.getY() + 0.5,
                t.pos.getZ() + 0.5) <= range * range;
    }

    /** Inhalte an alle Spieler in {@link #SEND_RANGE}; merkt sich, wer beliefert wurde. */
    private static void sendAll(Tracked t) {
        // Previous recipients keep receiving up to `FORGET_RANGE`, while new ones need
        // `SEND_RANGE`; this gap keeps a player near 24 blocks from flickering in and out.
        Set<UUID> had = new HashSet<>(t.sent);
        t.sent.clear();
        // No known contents: recipients are forgotten and nothing is sent.
        if (t.items == null) {
            return;
        }
        ContentsPayload pkt = payload(t);
        for (ServerPlayer player : t.level.players()) {
            if (near(player, t, SEND_RANGE) || (had.contains(player.getUUID()) && near(player, t, FORGET_RANGE))) {
                send(player, pkt);
                t.sent.add(player.getUUID());
            }
        }
    }

    private static void send(ServerPlayer player, ContentsPayload pkt) {
        // Nur an Clients, die den Kanal kennen.
        if (player.connection != null && Bruecke.hasChannel(player.connection, ContentsPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, pkt);
        }
    }

    private static void clear(Tracked t) {
        // Empty list makes the client drop this part.
        ContentsPayload pkt = new ContentsPayload(t.pos, t.part, List.of());
        for (ServerPlayer player : t.level.players()) {
            if (t.sent.contains(player.getUUID())) {
                send(player, pkt);
            }
        }
        // Emptied so the next `sendAll` or tick treats every player as new.
        t.sent.clear();
    }

    // --- Server-Tick: Nachladen, Wegfall, neu Erschienene beliefern --------------------------

    private static void tick(ServerTickEvent.Post e) {
        // Runs every tenth tick, about twice a second at 20 ticks per second.
        if (TRACKED.isEmpty() || ++ticker < 10) {
            return;
        }
        ticker = 0;
        Iterator<Map.Entry<Key, Tracked>> it = TRACKED.entrySet().iterator();
        while (it.hasNext()) {
            Tracked t = it.next().getValue();
            // Unloaded chunk or a block that is no longer a `MotionBlockEntity`: drop the entry
            // and clear clients.
            if (!t.level.isLoaded(t.pos) || !(t.level.getBlockEntity(t.pos) instanceof MotionBlockEntity cbe)) {
                it.remove();
                clear(t);
                continue;
            }
            ContentsData.Room room = ContentsData.room(cbe, t.part);
            // Also catches a part that closed below its threshold without a `moved` call.
            if (room == null || cbe.amount(t.part) < room.threshold()) {
                it.remove();
                clear(t);
                continue;
            }
            // Inhalt neu lesen und bei Aenderung senden.
            List<ItemStack> now = read(cbe, t.part, null);
            // When a read turns null, clients are cleared but tracking continues, so a later read
            // can fill the mirror again.
            if (!same(now, t.items)) {
                if (now == null) {
                    clear(t);
                    t.items = null;
                } else {
                    t.items = now;
                    sendAll(t);
                }
                // `sendAll` has already rebuilt `sent`, so the range pass below is skipped this
                // round.
                continue;
            }
            if (t.items == null) {
                continue;
            }
            // Entfernte Spieler vergessen, neu in Reichweite gekommene beliefern.
            t.sent.removeIf(uuid -> {
                // Looked up server-wide. A player who left or changed level fails here or in
                // `near`, and is delivered again on return.
                ServerPlayer p = t.level.getServer().getPlayerList().getPlayer(uuid);
                return p == null || !near(p, t, FORGET_RANGE);
            });
            // Built lazily, once per entry, and only if someone needs it.
            ContentsPayload pkt = null;
            for (ServerPlayer player : t.level.players()) {
                if (!t.sent.contains(player.getUUID()) && near(player, t, SEND_RANGE)) {
                    if (pkt == null) {
                        pkt = payload(t);
                    }
                    send(player, pkt);
                    t.sent.add(player.getUUID());
                }
            }
        }
    }

    // --- Entnehmen --------------------------------------------------------------------------

    /** Ein Stueck aus einem verfolgten Ruum entnehmen und ins Inventar des Spielers legen. */
    static void take(ServerPlayer player, BlockPos cbePos, int quarter, int slot) {
        // Shared by the right-click and loot-key paths.
        ServerLevel level = player.level();
        Tracked tracked = TRACKED.get(key(level, cbePos, quarter));
        // The slot must point at a non-empty stack in the server mirror, so an outdated client
        // view cannot take from an empty or missing slot.
        if (tracked == null || tracked.items == null
                || slot < 0 || slot >= tracked.items.size() || tracked.items.get(slot).isEmpty()
                || !level.isLoaded(cbePos)
                || !(level.getBlockEntity(cbePos) instanceof MotionBlockEntity cbe)
                || quarter >= cbe.count()) {
            return;
        }
        // Reichweite + Bauschutz.
        double reach = player.blockInteractionRange() + 1.5;
        // Allows 1.5 beyond the interaction range, e.g. 4.5 gives 6 blocks, compared squared as
        // 36.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(cbePos)) > reach * reach) {
            return;
        }
        // Denies players who may not interact there and positions under spawn protection.
        if (!level.mayInteract(player, cbePos) || level.getServer().isUnderSpawnProtection(level, cbePos, player)) {
            return;
        }
        // Same source choice as `read`, so the slot index refers to the list that was sent.
        ItemStack taken = NativeLoot.active()
                ? NativeLoot.take(level, cbe.getBlockState().getBlock(), cbe.comps().get(quarter), cbePos, slot)
                : IlBridge.take(player, cbePos, quarter, slot);
        if (!taken.isEmpty()) {
            // Fills the inventory; a remainder that does not fit is dropped near the player.
            player.getInventory().placeItemBackInInventory(taken, Prediction.SERVER_ONLY);
            // A null player means everyone nearby hears it, the taker included. Pitch is ((r1 -
            // r2) * 0.7 + 1) * 2, which falls between 0.6 and 3.4.
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_PICKUP,
                    SoundSource.PLAYERS, 0.25f,
                    ((level.getRandom().nextFloat() - level.getRandom().nextFloat()) * 0.7f + 1.0f) * 2.0f);
            // Spiegel nach der Entnahme direkt neu einlesen und senden.
            List<ItemStack> now = read(cbe, quarter, null);
            // Reread right away, so other viewers see the slot change without waiting for the
            // tick.
            tracked.items = now;
            if (now == null) {
                clear(tracked);
            } else {
                sendAll(tracked);
            }
        }
    }

    // --- Klick: Block-Event verwerfen, wenn die View ein Objekt ueber dem Ziel meint --------

    private static void use(PlayerInteractEvent.RightClickBlock e) {
        // Main hand only, so the off-hand event cannot take a second time; already-cancelled
        // events are left alone.
        if (e.getLevel().isClientSide() || e.isCanceled() || e.getHand() != InteractionHand.MAIN_HAND
                || !(e.getEntity() instanceof ServerPlayer player) || TRACKED.isEmpty()) {
            return;
        }
        // The event's own hit result decides whether a block in front takes the click.
        Hit hit = aimed(player, e.getHitVec());
        if (hit != null) {
            take(player, hit.tracked.pos, hit.tracked.part, hit.slot);
            // Cancelling with SUCCESS stops the block's normal use after a stack was taken.
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * `distance` is measured along the view ray from the eye; 0 when the eye is inside the box.
     */
    private record Hit(Tracked tracked, int slot, double distance) {
    }

    private static @Nullable Hit aimed(ServerPlayer player, @Nullable BlockHitResult hitResult) {
        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        double reach = player.blockInteractionRange() + 0.5;
        Vec3 to = eye.add(player.getLookAngle().scale(reach));
        Hit best = null;
        for (Tracked tracked : TRACKED.values()) {
            // Only entries whose block centre is within 8 blocks of the eye (64 squared) are
            // tested.
            if (tracked.level != level || tracked.items == null || tracked.pos.distToCenterSqr(eye) > 64.0) {
                continue;
            }
            if (!(level.getBlockEntity(tracked.pos) instanceof MotionBlockEntity cbe)) {
                continue;
            }
            ContentsData.Room room = ContentsData.room(cbe, tracked.part);
            if (room == null) {
                continue;
            }
            // Naechsten getroffenen Quader in der aktuellen Pose suchen.
            Matrix4f world = ContentsData.roomPose(cbe, tracked.part, room, cbe.amount(tracked.part) / 255f);
            // The packed position as seed keeps the layout identical on every call for the same
            // stacks.
            for (ContentsData.Cell cell : ContentsData.layout(room, tracked.items, tracked.pos.asLong())) {
                double d = ContentsData.clip(ContentsData.worldBox(tracked.pos, world, cell), eye, to);
                // Keeps the nearest hit across all tracked entries and all cells.
                if (d >= 0 && (best == null || d < best.distance)) {
                    best = new Hit(tracked, cell.slot(), d);
                }
            }
        }
        if (best == null) {
            return null;
        }
        if (hitResult != null && hitResult.getType() == HitResult.Type.BLOCK) {
            BlockPos target = hitResult.getBlockPos();
            // A different block closer by more than 0.05 wins; a hit on the tracked block itself
            // never blocks its own contents.
            if (!target.equals(best.tracked.pos) && hitResult.getLocation().distanceTo(eye) + 0.05 < best.distance) {
                // Ein anderer Block liegt vor dem Inhalt: er bekommt den Klick.
                return null;
            }
        }
        return best;
    }

    /**
     * Record equality lets it serve as the map key.
     */
    private record Key(ResourceKey<Level> dim, long pos, int part) {
    }

    /**
     * `items` and `sent` change in place; `level`, `pos` and `part` are fixed at creation.
     */
    private static final class Tracked {
        final ServerLevel level;
        final BlockPos pos;
        final int part;
        @Nullable List<ItemStack> items;
        /**
         * UUIDs of players who hold the current contents on their client.
         */
        final Set<UUID> sent = new HashSet<>();

        Tracked(ServerLevel level, BlockPos pos, int part) {
            this.level = level;
            // Stored as an immutable position, so a mutable position passed in cannot change the
            // entry later.
            this.pos = pos.immutable();
            this.part = part;
        }
    }
}
