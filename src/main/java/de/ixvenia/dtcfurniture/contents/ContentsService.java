/*
 * Keeps a server-wide map of storage parts whose contents are currently shown, keyed by dimension,
 * packed block position and part index, and sends ContentsPayload show and hide packets to players
 * by distance. partsChanged adds or drops entries when openness changes, and chunkSent runs it
 * again for open storage in a chunk sent to a player. removed and the periodic tick drop stale
 * entries, and tick also resends contents that changed. lootKey and useOnBlock ray-pick the
 * nearest laid item among shown parts within 8 blocks and pass it to take, which checks everything
 * again against live state. All state is static and held in plain HashMaps.
 */
package de.ixvenia.dtcfurniture.contents;

import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.level.ChunkWatchEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;
import de.calsator.neofab.neoforge.network.PacketDistributor;
import de.ixvenia.dtcfurniture.DtcFurniture;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.PartSpec;
import de.ixvenia.dtcfurniture.network.ContentsPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Server-side tracking of open storage parts whose contents are shown to
 * nearby players, and taking shown items straight out of those parts.
 */
public final class ContentsService {

    /** Ticks between periodic refreshes of all shown parts. */
    private static final int POLL_TICKS = 10;

    /** Live (server level, block, part) entries — only parts whose contents are shown. */
    private static final Map<Key, Shown> SHOWN = new HashMap<>();
    /** One manual take per player per game tick. */
    private static final Map<UUID, Long> LAST_TAKE = new HashMap<>();

    /**
     * Counts server ticks since the last poll; it resets to 0 on reaching POLL_TICKS and does not
     * advance while SHOWN is empty, because the check short-circuits first.
     */
    private static int ticker;

    private ContentsService() {}

    private record Key(ResourceKey<Level> dim, long pos, int part) {}

    /**
     * One shown part: last and from hold the contents most recently adopted, and sent marks who
     * already has them, so refresh only sends to newcomers or after a change.
     */
    private static final class Shown {
        final ServerLevel level;
        final BlockPos pos;
        final int part;
        /**
         * Because sent also starts empty, the first refresh sends to every player in range whether
         * or not this list matches.
         */
        List<ItemStack> last = List.of();
        /** First global slot of the run the contents describe (shrink detection). */
        int from;
        /** Players that already received the current contents. */
        final Set<UUID> sent = new HashSet<>();

        Shown(ServerLevel level, BlockPos pos, int part) {
            this.level = level;
            this.pos = pos;
            this.part = part;
        }
    }

    // ===== Room state sync =======================================================

    /** Starts or stops showing each part of the block entity according to its openness. */
    public static void partsChanged(StorageBlockEntity be, @Nullable ServerPlayer preparer) {
        // Only server levels track shown parts, and removed block entities are ignored.
        if (!(be.getLevel() instanceof ServerLevel level) || be.isRemoved()) {
            return;
        }
        // The position is stored in Shown and compared later, so a fixed copy is kept rather than
        // a possibly mutable one.
        BlockPos pos = be.getBlockPos().immutable();
        List<PartSpec> specs = be.partSpecs();
        // Bounded by both partCount and the spec list, so a part without a spec is never shown.
        for (int part = 0; part < be.partCount() && part < specs.size(); part++) {
            Key key = new Key(level.dimension(), pos.asLong(), part);
            // Only transitions act here: a part already shown is left to the periodic refresh, and
            // a hidden part with no entry needs nothing.
            boolean show =
                    ContentsRooms.shows(be, part, be.openness(part));
            Shown have = SHOWN.get(key);
            if (show && have == null) {
                // The opening player fills the container's loot before its contents are shown.
                if (preparer != null) {
                    prepare(be, preparer);
                }
                Shown shown = new Shown(level, pos, part);
                SHOWN.put(key, shown);
                refresh(shown, be);
            } else if (!show && have != null) {
                // The entry still holds its sent set, so hide can reach everyone who received the
                // contents.
                SHOWN.remove(key);
                hide(have);
            }
        }
    }

    // ===== Coordination ==========================================================

    public static void chunkSent(ChunkWatchEvent.Sent event) {
        // No preparer is passed, so parts that show but were untracked start tracking without
        // filling loot; parts already tracked are unchanged, and a new viewer gets their contents
        // at the next poll once within 24 blocks.
        for (BlockEntity candidate : event.getChunk().getBlockEntities().values()) {
            if (candidate instanceof StorageBlockEntity be && !be.isRemoved() && be.anyOpen()) {
                partsChanged(be, null);
            }
        }
    }

    /**
     * Drops every part entry at this block in this dimension, whatever its part index, and sends
     * hide packets for each.
     */
    public static void removed(StorageBlockEntity be) {
        if (!(be.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // An explicit iterator allows removal while walking the map.
        Iterator<Map.Entry<Key, Shown>> it = SHOWN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Key, Shown> entry = it.next();
            if (entry.getKey().dim() == level.dimension() && entry.getKey().pos() == be.getBlockPos().asLong()) {
                it.remove();
                hide(entry.getValue());
            }
        }
    }

    /**
     * Immersive Loot gets the first chance to fill the container; only when it declines or is
     * unavailable does the block entity unpack its own loot table. A runtime failure is logged and
     * the contents are shown as they are.
     */
    private static void prepare(StorageBlockEntity be, ServerPlayer player) {
        try {
            if (!IlBridge.prepareNative(player, be.getBlockPos(), be)) {
                be.unpackLootTable(player);
            }
        } catch (RuntimeException ex) {
            DtcFurniture.LOGGER.warn(
                "DTC Furniture: preparing contents failed at {}", be.getBlockPos(), ex);
        }
    }

    // ===== Rendering =============================================================

    private static List<ItemStack> current(StorageBlockEntity be, int part, int[] range) {
        // Copies each slot from range[0] up to but not including range[1], so later changes to the
        // block entity do not alter the stored snapshot; range {4, 8} gives four stacks for slots
        // 4 to 7.
        List<ItemStack> out = new ArrayList<>(range[1] - range[0]);
        for (int slot = range[0]; slot < range[1]; slot++) {
            out.add(be.getItem(slot).copy());
        }
        return out;
    }

    /**
     * Order matters: stacks are matched pair by pair, and lists of different length never match.
     */
    private static boolean same(List<ItemStack> a, List<ItemStack> b) {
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

    /** Adopt new contents and send them to players in range that don't have them yet. */
    private static void refresh(Shown shown, StorageBlockEntity be) {
        List<PartSpec> specs = be.partSpecs();
        // A part without a spec keeps its entry but nothing is sent.
        if (shown.part >= specs.size()) {
            return;
        }
        int[] range = ContentsRooms.slots(be, specs.get(shown.part));
        List<ItemStack> now = current(be, shown.part, range);
        // A shifted start slot counts as a change even when the stacks match, because the payload
        // carries from; for example contents equal but range moving from {0, 9} to {3, 9} still
        // resends.
        if (shown.from != range[0] || !same(now, shown.last)) {
            shown.last = now;
            shown.from = range[0];
            // Contents changed: every player in range gets them again.
            shown.sent.clear();
        }
        Vec3 anchor = Vec3.atCenterOf(shown.pos);
        ContentsPayload show = null;
        for (ServerPlayer player : shown.level.players()) {
            double dist2 = player.distanceToSqr(anchor);
            // Players beyond 32 blocks are forgotten so they get contents again on return, but
            // sending only happens within 24; at 30 blocks, dist2 is 900, which keeps the mark
            // (900 ≤ 1024) without sending (900 > 576).
            if (dist2 > 32 * 32) {
                shown.sent.remove(player.getUUID());
                continue;
            }
            if (dist2 <= 24 * 24 && !shown.sent.contains(player.getUUID())) {
                // Built once on the first recipient and shared by all recipients in this pass.
                if (show == null) {
                    show = new ContentsPayload(shown.pos, shown.part, true, shown.from, shown.last);
                }
                PacketDistributor.sendToPlayer(player, show);
                shown.sent.add(player.getUUID());
            }
        }
    }

    private static void hide(Shown shown) {
        ContentsPayload hide =
                new ContentsPayload(shown.pos, shown.part, false, 0, List.of());
        Vec3 anchor = Vec3.atCenterOf(shown.pos);
        for (ServerPlayer player : shown.level.players()) {
            // Players within 40 blocks are included too, so someone whose mark was cleared by a
            // change while standing between 24 and 32 blocks still loses the old contents.
            if (shown.sent.contains(player.getUUID()) || player.distanceToSqr(anchor) <= 40 * 40) {
                PacketDistributor.sendToPlayer(player, hide);
            }
        }
    }

    // ===== Catchups + viewer seeding ============================================

    public static void tick(ServerTickEvent.Post event) {
        // With POLL_TICKS at 10, a change reaches viewers within half a second at the normal 20
        // ticks per second.
        if (SHOWN.isEmpty() || ++ticker < POLL_TICKS) {
            return;
        }
        ticker = 0;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<Key, Shown>> it = SHOWN.entrySet().iterator();
        List<Shown> hide = null;
        while (it.hasNext()) {
            Shown shown = it.next().getValue();
            // Entries whose level is no longer the server's level for that dimension, or whose
            // block is unloaded, are dropped and hidden.
            if (server.getLevel(shown.level.dimension()) != shown.level
                    || !shown.level.isLoaded(shown.pos)) {
                it.remove();
                if (hide == null) {
                    hide = new ArrayList<>();
                }
                hide.add(shown);
                continue;
            }
            BlockEntity raw = shown.level.getBlockEntity(shown.pos);
            // Block entity type, part index and openness are checked again each poll, so a part
            // that stopped showing is dropped here even without a partsChanged call.
            if (!(raw instanceof StorageBlockEntity be)
                    || shown.part >= be.partCount()
                    || !ContentsRooms.shows(
                            be, shown.part, be.openness(shown.part))) {
                it.remove();
                if (hide == null) {
                    hide = new ArrayList<>();
                }
                hide.add(shown);
                continue;
            }
            refresh(shown, be);
        }
        // Hide packets are sent only after the iteration over SHOWN has finished.
        if (hide != null) {
            for (Shown shown : hide) {
                hide(shown);
            }
        }
    }

    public static int shownCount() {
        return SHOWN.size();
    }

    /** Forgets each player's last take tick. */
    public static void resetTakeClock() {
        LAST_TAKE.clear();
    }

    /**
     * Drops all tracking without sending hide packets to anyone.
     */
    public static void clear() {
        SHOWN.clear();
        LAST_TAKE.clear();
        ticker = 0;
    }

    /**
     * Removing the player's marks means that, on a later login, they receive every shown part
     * again.
     */
    public static void loggedOut(ServerPlayer player) {
        LAST_TAKE.remove(player.getUUID());
        for (Shown shown : SHOWN.values()) {
            shown.sent.remove(player.getUUID());
        }
    }

    // ===== Manual taking ========================================================

    /**
     * Moves a shown item from its server slot into the player's inventory.
     * What doesn't fit is dropped at the player. Returns true when something moved.
     */
    public static boolean take(ServerPlayer player, BlockPos pos, int part, int slot) {
        if (player.isSpectator() || !player.isAlive() || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        // 36 is a squared distance: the eye must be within 6 blocks of the block centre.
        if (!level.isLoaded(pos) || player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 36) {
            return false;
        }
        if (!level.mayInteract(player, pos)) {
            return false;
        }
        if (!(level.getBlockEntity(pos) instanceof StorageBlockEntity be)
                || part < 0
                || part >= be.partCount()) {
            return false;
        }
        // Every condition is rechecked against live state, since the caller's pick came from an
        // earlier snapshot.
        if (!ContentsRooms.shows(be, part, be.openness(part))) {
            return false;
        }
        int[] range = ContentsRooms.slots(be, be.partSpecs().get(part));
        // slot is a global container index and must lie in this part's range.
        if (slot < range[0] || slot >= range[1]) {
            return false;
        }
        long tick = level.getGameTime();
        Long last = LAST_TAKE.get(player.getUUID());
        // Allows one take per player per game tick; the clock is stamped only after every check
        // passes, so rejected attempts don't use it up.
        if (last != null && last == tick) {
            return false;
        }
        if (be.getItem(slot).isEmpty()) {
            return false;
        }
        // The slot must be one of those laid on the shown floor — invisible
        // slots cannot be taken blind.
        ContentsRooms.Room room = ContentsRooms.room(be, part);
        if (room == null) {
            return false;
        }
        boolean laid = false;
        // Only slots that the layout actually places on the shown floor can be taken, computed
        // from the current contents.
        for (ContentsLayout.Placement placement : ContentsLayout.layout(room, current(be, part, range), range[0], pos)) {
            if (placement.slot() == slot) {
                laid = true;
            }
        }
        if (!laid) {
            return false;
        }
        LAST_TAKE.put(player.getUUID(), tick);
        ItemStack taken = be.removeItemNoUpdate(slot);
        be.setChanged();
        // Whatever the inventory could not absorb stays in taken and is dropped at the player.
        if (!player.getInventory().add(taken) && !taken.isEmpty()) {
            player.drop(taken, false, Prediction.SERVER_ONLY);
        }
        player.containerMenu.broadcastChanges();
        // With no excluded player everyone nearby hears it; pitch is ((r1 − r2) × 0.7 + 1) × 2, so
        // it falls between 0.6 and 3.4.
        level.playSound(
                null,
                pos,
                SoundEvents.ITEM_PICKUP,
                SoundSource.PLAYERS,
                0.25f,
                ((level.getRandom().nextFloat() - level.getRandom().nextFloat()) * 0.7f
                        + 1f)
                        * 2f);
        // Refreshes at once so viewers see the item gone without waiting for the poll; the changed
        // list clears sent, so all in range get it.
        Shown shown = SHOWN.get(new Key(level.dimension(), pos.asLong(), part));
        if (shown != null) {
            refresh(shown, be);
        }
        return true;
    }

    /**
     * The dedicated loot key: take the shown item the player is looking at.
     * Returns true when something was taken.
     */
    public static boolean lootKey(ServerPlayer player) {
        if (SHOWN.isEmpty() || player.isSpectator() || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        Vec3 eye = player.getEyePosition();
        // Reach extends a quarter block beyond the player's block interaction range.
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange() + 0.25));
        // Real blocks between the eye and a shown floor win over the shown items.
        BlockHitResult hit = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Distance to the first colliding block, or effectively infinite on a miss.
        double blockDist = hit.getType() == HitResult.Type.MISS
                ? Double.MAX_VALUE
                : hit.getLocation().distanceTo(eye);
        BlockPos hitPos =
                hit.getType() == HitResult.Type.MISS ? null : hit.getBlockPos();
        Shown best = null;
        double[] bestPick = null;
        for (Shown shown : SHOWN.values()) {
            // 64 is squared: only parts whose block centre lies within 8 blocks of the eye.
            if (shown.level != level || shown.pos.distToCenterSqr(eye) > 64) {
                continue;
            }
            if (!(level.getBlockEntity(shown.pos) instanceof StorageBlockEntity be)) {
                continue;
            }
            if (shown.part >= be.partCount()) {
                continue;
            }
            ContentsRooms.Room room = ContentsRooms.room(be, shown.part);
            if (room == null) {
                continue;
            }
            PartSpec spec = be.partSpecs().get(shown.part);
            // Openness is scaled from 0–255 to 0–1 for the layout; 255 gives 1.0 and 128 about
            // 0.5.
            float t = be.openness(shown.part) / 255f;
            // Items can only be picked from the side the part opens toward.
            if (!ContentsLayout.fromOpenSide(
                    shown.pos, be.getBlockState(), spec, room, t, eye)) {
                continue;
            }
            int[] range = ContentsRooms.slots(be, spec);
            List<ContentsLayout.Placement> laid =
                    ContentsLayout.layout(room, current(be, shown.part, range), range[0], shown.pos);
            // The pick's first value is the slot and the second its distance along the ray, as
            // used below.
            double[] pick = ContentsLayout.pick(
                    shown.pos,
                    ContentsLayout.roomToBlock(be.getBlockState(), spec, room, t),
                    laid,
                    eye,
                    end);
            // A pick counts if it is no farther than the block hit, with 0.001 tolerance, or if
            // the hit block is this furniture itself; the nearest qualifying pick across all parts
            // wins.
            if (pick != null
                    && (pick[1] <= blockDist + 1.0e-3 || shown.pos.equals(hitPos))
                    && (bestPick == null || pick[1] < bestPick[1])) {
                best = shown;
                bestPick = pick;
            }
        }
        // False when nothing was picked or take rejects the slot.
        return best != null && take(player, best.pos, best.part, (int) bestPick[0]);
    }

    /**
     * Right-click while a shown item is targeted takes the item instead of
     * using the clicked block.
     */
    public static void useOnBlock(PlayerInteractEvent.RightClickBlock event) {
        // Leaves the event untouched in any of these cases, so the click proceeds as normal.
        if (SHOWN.isEmpty()
                || event.isCanceled()
                || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)
                || player.isSpectator()) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        // A wider half-block margin than lootKey, since the click's own hit is used as the block
        // distance.
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange() + 0.5));
        // The hit block (possibly real furniture in front) must win over a shown
        // shelf behind it.
        double blockDist = event.getHitVec() == null
                ? Double.MAX_VALUE
                : event.getHitVec().getLocation().distanceTo(eye);
        BlockPos hitPos = event.getPos();
        Shown best = null;
        double[] bestPick = null;
        for (Shown shown : SHOWN.values()) {
            if (shown.level != level || shown.pos.distToCenterSqr(eye) > 64) {
                continue;
            }
            if (!(level.getBlockEntity(shown.pos) instanceof StorageBlockEntity be)) {
                continue;
            }
            if (shown.part >= be.partCount()) {
                continue;
            }
            ContentsRooms.Room room = ContentsRooms.room(be, shown.part);
            if (room == null) {
                continue;
            }
            PartSpec spec = be.partSpecs().get(shown.part);
            float t = be.openness(shown.part) / 255f;
            if (!ContentsLayout.fromOpenSide(shown.pos, be.getBlockState(), spec, room, t, eye)) {
                continue;
            }
            int[] range = ContentsRooms.slots(be, spec);
            List<ContentsLayout.Placement> laid =
                    ContentsLayout.layout(room, current(be, shown.part, range), range[0], shown.pos);
            double[] pick = ContentsLayout.pick(shown.pos,
                    ContentsLayout.roomToBlock(be.getBlockState(), spec, room, t), laid, eye, end);
            if (pick == null) {
                continue;
            }
            boolean reachable = pick[1] <= blockDist + 1.0e-3 || shown.pos.equals(hitPos);
            if (reachable && (bestPick == null || pick[1] < bestPick[1])) {
                best = shown;
                bestPick = pick;
            }
        }
        // Nothing targeted, so the block is used normally.
        if (best == null) {
            return;
        }
        // The event is cancelled whatever take returns, so a targeted shown item always blocks use
        // of the clicked block.
        take(player, best.pos, best.part, (int) bestPick[0]);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
