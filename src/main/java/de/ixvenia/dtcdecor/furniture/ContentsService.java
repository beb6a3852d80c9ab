/*
 * Keeps a server-side table of furniture parts that are open past their reveal threshold, each
 * with its last read stacks and the set of players who received them. moved starts or ends
 * tracking as a part's openness changes. tick re-checks every tracked part on every tenth server
 * tick, resending on change and reaching players who walk into range. clear hides the contents on
 * clients when tracking ends. The loot key and right-clicks ray-cast against the laid-out item
 * cells through aimed, then take removes the item and pushes the new stacks out.
 */
package de.ixvenia.dtcdecor.furniture;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.server.ServerStoppedEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;
import de.calsator.neofab.neoforge.network.PacketDistributor;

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
 * Server side of the contents reveal: tracks container parts that are open
 * far enough to show their contents, reads their stacks and streams them to
 * players in range. Players take a shown item by aiming at it.
 */
public final class ContentsService {

    private static final double SEND_RANGE = 24.0;
    /**
     * Players who already have the stacks keep receiving updates until they pass this wider range,
     * so a player moving about near the 24-block send edge stays a recipient instead of dropping
     * out and being resent.
     */
    private static final double FORGET_RANGE = 40.0;

    /**
     * One entry per dimension, packed position and part, present only while that part is at or
     * above its threshold; an empty map lets the event handlers return early.
     */
    private static final Map<Key, Tracked> TRACKED = new HashMap<>();

    /**
     * Counts server ticks so that tick does its full scan only on every tenth one.
     */
    private static int ticker;

    private ContentsService() {
    }

    public static void install() {
        Bruecke.addListener(NeoForge.EVENT_BUS, ContentsService::tick, ServerTickEvent.Post.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGH,
                ContentsService::use, PlayerInteractEvent.RightClickBlock.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, event -> TRACKED.clear(), ServerStoppedEvent.class);
        // Registers lootKey with IlBridge; its boolean result tells whether the key was used on a
        // shown item.
        IlBridge.registerLootKeyHandler(ContentsService::lootKey);
    }

    /** The loot key takes the shown item the player looks at. */
    static boolean lootKey(ServerPlayer player) {
        if (TRACKED.isEmpty() || player.isSpectator() || !player.isAlive()) {
            return false;
        }
        Vec3 eye = player.getEyePosition();
        // The ray reaches half a block past the interaction range, the same reach aimed uses; the
        // block clip uses outline shapes and ignores fluids, giving aimed the nearest block in the
        // way.
        Vec3 far = eye.add(player.getLookAngle().scale(player.blockInteractionRange() + 0.5));
        Hit hit = aimed(player, player.level().clip(new ClipContext(
                eye, far, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player)));
        if (hit == null) {
            return false;
        }
        // Returns true whenever an item is aimed at, even if take then refuses it for reach,
        // protection or an empty result.
        take(player, hit.t.pos, hit.t.part, hit.slot);
        return true;
    }

    private static Key key(ServerLevel level, BlockPos pos, int part) {
        return new Key(level.dimension(), pos.asLong(), part);
    }

    /**
     * Called when a part moves: starts tracking at visible openness, stops
     * (and empties the clients) below it, and on a player's request re-reads
     * a part whose stacks are unknown or empty.
     */
    static void moved(FurnitureBlockEntity be, int part, int now, @Nullable ServerPlayer requester) {
        // Only server-side block entities with furniture data take part; moves on the client do
        // nothing here.
        if (!(be.getLevel() instanceof ServerLevel level) || be.data() == null) {
            return;
        }
        ContentsData.Box box = ContentsData.box(be.data().id(), part);
        if (box == null) {
            return;
        }
        Key key = key(level, be.getBlockPos(), part);
        Tracked tracked = TRACKED.get(key);

        // now is the part's openness on the 0–255 scale; the threshold works out to 51 for a plain
        // box (ceil of 255 × 0.2) and 90 for a surface box (ceil of 255 × 0.35).
        if (now >= box.threshold()) {
            if (tracked == null) {
                tracked = new Tracked(level, be.getBlockPos(), part);
                TRACKED.put(key, tracked);
                tracked.items = read(be, part, requester);
                sendAll(tracked);
            } else if (requester != null && (tracked.items == null || allEmpty(tracked.items))) {
                List<ItemStack> stacks = read(be, part, requester);
                // Clients get a message only when the read actually changed the stacks.
                if (!same(stacks, tracked.items)) {
                    tracked.items = stacks;
                    sendAll(tracked);
                }
            }
        } else if (tracked != null) {
            // Dropping below the threshold ends tracking and sends empty lists to everyone who had
            // the stacks.
            TRACKED.remove(key);
            clear(tracked);
        }
    }

    private static boolean allEmpty(List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The stacks of a part: through Immersive Loot when it is active, else the
     * furniture's own compartment (unpacked for the viewer first). Null means
     * the stacks are unknown.
     */
    private static @Nullable List<ItemStack> read(FurnitureBlockEntity be, int part, @Nullable ServerPlayer viewer) {
        ServerLevel level = (ServerLevel) be.getLevel();
        if (FurnitureMechanism.immersiveLoot()) {
            // Without contents support from IlBridge the stacks are unknown (null), not empty.
            if (!IlBridge.contents()) {
                return null;
            }
            // A viewer gets the view granted to them; with no viewer or no grant, the shared peek
            // is used.
            List<ItemStack> granted = viewer != null ? IlBridge.view(viewer, be.getBlockPos(), part) : null;
            return granted != null ? granted : IlBridge.peek(level, be.getBlockPos(), part);
        }
        // The compartment is unpacked for the viewer before reading, so a first opening can show
        // filled stacks; reads without a viewer, from tick and take, never unpack.
        if (viewer != null) {
            be.unpackFor(viewer, part);
        }
        return be.compartmentItems(part);
    }

    /**
     * Null equals only null; otherwise the stacks must match slot by slot with ItemStack.matches,
     * so a reordering also counts as a change.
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

    private static ContentsPayload payload(Tracked tracked) {
        return new ContentsPayload(tracked.pos, tracked.part,
                tracked.items == null ? List.of() : tracked.items);
    }

    private static boolean near(ServerPlayer player, Tracked tracked, double range) {
        // Requires the same level and compares the squared distance from the player to the block
        // center with the squared range.
        return player.level() == tracked.level
                && player.distanceToSqr(tracked.pos.getX() + 0.5, tracked.pos.getY() + 0.5, tracked.pos.getZ() + 0.5) <= range * range;
    }

    private static void sendAll(Tracked tracked) {
        // Recipients are rebuilt from scratch: anyone within SEND_RANGE, plus earlier recipients
        // still within FORGET_RANGE.
        Set<UUID> previous = new HashSet<>(tracked.sent);
        tracked.sent.clear();
        // With unknown stacks nothing is sent and the recipient set stays empty.
        if (tracked.items == null) {
            return;
        }
        ContentsPayload payload = payload(tracked);
        for (ServerPlayer player : tracked.level.players()) {
            if (near(player, tracked, SEND_RANGE)
                    || (previous.contains(player.getUUID()) && near(player, tracked, FORGET_RANGE))) {
                send(player, payload);
                tracked.sent.add(player.getUUID());
            }
        }
    }

    private static void send(ServerPlayer player, ContentsPayload payload) {
        // Players whose connection lacks the contents channel are skipped without a message.
        if (player.connection != null && Bruecke.hasChannel(player.connection, ContentsPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    private static void clear(Tracked tracked) {
        // An empty list tells clients to hide this part's contents.
        ContentsPayload payload = new ContentsPayload(tracked.pos, tracked.part, List.of());
        for (ServerPlayer player : tracked.level.players()) {
            if (tracked.sent.contains(player.getUUID())) {
                send(player, payload);
            }
        }
        tracked.sent.clear();
    }

    private static void tick(ServerTickEvent.Post event) {
        // With nothing tracked the counter is not advanced; otherwise the scan runs when it
        // reaches 10 and it is reset to 0.
        if (TRACKED.isEmpty() || ++ticker < 10) {
            return;
        }
        ticker = 0;
        Iterator<Map.Entry<Key, Tracked>> iterator = TRACKED.entrySet().iterator();
        while (iterator.hasNext()) {
            Tracked tracked = iterator.next().getValue();
            // An unloaded position, a missing furniture block entity or missing data ends
            // tracking; removing through the iterator keeps the loop valid while the map shrinks.
            if (!tracked.level.isLoaded(tracked.pos)
                    || !(tracked.level.getBlockEntity(tracked.pos) instanceof FurnitureBlockEntity be)
                    || be.data() == null) {
                iterator.remove();
                clear(tracked);
                continue;
            }
            ContentsData.Box box = ContentsData.box(be.data().id(), tracked.part);
            // A part whose box definition is gone or whose openness is below the threshold stops
            // being tracked.
            if (box == null || be.openness(tracked.part) < box.threshold()) {
                iterator.remove();
                clear(tracked);
                continue;
            }
            // re-read and resend on change
            List<ItemStack> stacks = read(be, tracked.part, null);
            // Reads here pass no viewer, so nothing is unpacked; a change goes to all recipients,
            // and the range pass below waits for the next scan.
            if (!same(stacks, tracked.items)) {
                // Stacks that became unknown hide the contents on clients but keep the entry, so a
                // later read can show them again.
                if (stacks == null) {
                    clear(tracked);
                    tracked.items = null;
                } else {
                    tracked.items = stacks;
                    sendAll(tracked);
                }
                continue;
            }
            if (tracked.items == null) {
                continue;
            }
            // Recipients who left the server or moved beyond FORGET_RANGE are dropped without a
            // message, so they get a fresh copy once they come back within SEND_RANGE.
            tracked.sent.removeIf(uuid -> {
                ServerPlayer gone = tracked.level.getServer().getPlayerList().getPlayer(uuid);
                return gone == null || !near(gone, tracked, FORGET_RANGE);
            });
            // The payload is built once, and only if some new player within SEND_RANGE needs it.
            ContentsPayload payload = null;
            for (ServerPlayer player : tracked.level.players()) {
                if (tracked.sent.contains(player.getUUID()) || !near(player, tracked, SEND_RANGE)) {
                    continue;
                }
                if (payload == null) {
                    payload = payload(tracked);
                }
                send(player, payload);
                tracked.sent.add(player.getUUID());
            }
        }
    }

    /**
     * Takes one item out of a revealing part into the player's inventory,
     * checking reach, block interaction and spawn protection. With Immersive
     * Loot active its take decides; otherwise the furniture's own compartment
     * is drained.
     */
    static void take(ServerPlayer player, BlockPos pos, int part, int slot) {
        ServerLevel level = player.level();
        Tracked tracked = TRACKED.get(key(level, pos, part));
        if (tracked == null || tracked.items == null
                || slot < 0 || slot >= tracked.items.size() || tracked.items.get(slot).isEmpty()
                || !level.isLoaded(pos)
                || !(level.getBlockEntity(pos) instanceof FurnitureBlockEntity be)) {
            return;
        }
        // The server check allows one and a half blocks beyond interaction range, measured from
        // the eye to the block center rather than to the item.
        double reach = player.blockInteractionRange() + 1.5;
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > reach * reach
                || !level.mayInteract(player, pos) || level.getServer().isUnderSpawnProtection(level, pos, player)) {
            return;
        }
        // Whichever source takes the item, an empty result means nothing was taken, so no sound or
        // resend follows.
        ItemStack taken = FurnitureMechanism.immersiveLoot()
                ? IlBridge.take(player, pos, part, slot)
                : be.takeOwn(part, slot);
        if (taken.isEmpty()) {
            return;
        }
        player.getInventory().placeItemBackInInventory(taken, Prediction.SERVER_ONLY);
        // The pitch falls between 0.6 and 3.4: the difference of two random floats lies in (-1,
        // 1), times 0.7 plus 1 gives (0.3, 1.7), doubled.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.25F,
                ((level.getRandom().nextFloat() - level.getRandom().nextFloat()) * 0.7F + 1.0F) * 2.0F);

        // The stacks are re-read after the take rather than edited locally, so the table shows
        // what the source now holds; unknown stacks hide the contents.
        List<ItemStack> remaining = read(be, part, null);
        tracked.items = remaining;
        if (remaining == null) {
            clear(tracked);
        } else {
            sendAll(tracked);
        }
    }

    /** Right-click into a revealing part takes an item, mirroring the loot key. */
    private static void use(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide() || event.isCanceled()
                || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer player)
                || TRACKED.isEmpty()) {
            return;
        }
        // The event's own hit result serves as the block hit, so a different block clearly in
        // front still blocks the take.
        Hit hit = aimed(player, event.getHitVec());
        if (hit == null) {
            return;
        }
        take(player, hit.t.pos, hit.t.part, hit.slot);
        // Cancelling with SUCCESS keeps the block's own use handling from running once an item was
        // aimed at.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * The shown item the player aims at, or null when none is hit or another
     * block is hit clearly in front of it.
     */
    private static @Nullable Hit aimed(ServerPlayer player, @Nullable BlockHitResult blockHit) {
        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        double reach = player.blockInteractionRange() + 0.5;
        Vec3 look = player.getLookAngle();
        Vec3 farEnd = eye.add(look.scale(reach));

        Hit best = null;
        for (Tracked tracked : TRACKED.values()) {
            // Parts more than 8 blocks (64 squared) from the eye, parts with unknown stacks and
            // parts without furniture data are skipped before any layout work.
            if (tracked.level != level || tracked.items == null || tracked.pos.distToCenterSqr(eye) > 64.0
                    || !(level.getBlockEntity(tracked.pos) instanceof FurnitureBlockEntity be) || be.data() == null) {
                continue;
            }
            ContentsData.Box box = ContentsData.box(be.data().id(), tracked.part);
            if (box == null) {
                continue;
            }
            // The pose follows the current openness, so the pick boxes move with the carry joint
            // as the part opens.
            Matrix4f room = ContentsData.roomPose(be.data(), be.yaw(), tracked.part, box, be.openness(tracked.part) / 255.0F);
            // Seeding with the packed block position makes the layout, including each cell's yaw,
            // the same on every call for this block.
            for (ContentsData.Cell cell : ContentsData.layout(box, tracked.items, tracked.pos.asLong())) {
                double distance = ContentsData.clip(ContentsData.worldBox(tracked.pos, room, cell), eye, farEnd);
                // A ray that starts inside a box gives 0; across all tracked parts the nearest hit
                // wins.
                if (distance >= 0.0 && (best == null || distance < best.distance)) {
                    best = new Hit(tracked, cell.slot(), distance);
                }
            }
        }
        // When a cell is hit, the block hit still wins if it is at a different position and more
        // than 0.05 blocks closer; hits on the furniture's own block never win.
        if (best == null) {
            return null;
        }
        // a different block hit clearly in front of the item wins
        return blockHit != null && blockHit.getType() == HitResult.Type.BLOCK
                && !blockHit.getBlockPos().equals(best.t.pos)
                && blockHit.getLocation().distanceTo(eye) + 0.05 < best.distance ? null : best;
    }

    /**
     * t is the tracked part, slot the index into its stacks and distance the ray distance in
     * blocks to the hit.
     */
    private record Hit(Tracked t, int slot, double distance) {
    }

    /**
     * Identifies one part by dimension, packed block position and part index.
     */
    private record Key(ResourceKey<Level> dim, long pos, int part) {
    }

    private static final class Tracked {

        final ServerLevel level;
        final BlockPos pos;
        final int part;
        /** The authoritative stacks, shared by every viewer ({@code null} = unknown). */
        @Nullable List<ItemStack> items;
        /**
         * UUIDs of players that hold the current stacks; clear messages exactly these, and sendAll
         * keeps them as recipients up to FORGET_RANGE.
         */
        final Set<UUID> sent = new HashSet<>();

        Tracked(ServerLevel level, BlockPos pos, int part) {
            this.level = level;
            // Stores an immutable copy, so a mutable position passed in cannot change the tracked
            // position later.
            this.pos = pos.immutable();
            this.part = part;
        }
    }
}
