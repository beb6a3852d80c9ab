/*
 * Keeps a client-side cache of what each storage part holds, keyed by block position and part
 * index; receive fills and empties it as payloads arrive and clear wipes it. During render
 * extraction, extract turns every cached part whose room is open enough into one item render state
 * and one transform per laid-out slot. Each client tick, tick runs pick along the view ray and
 * stores the nearest unblocked slot in aim, which extract reads to lift that item. nearHand finds
 * a slot whose slightly enlarged box contains a point, and take sends a chosen slot to the server.
 * All state is static and shared by these paths.
 */
package de.ixvenia.dtcfurniture.client;

import de.calsator.deko.blink.OpenHandover;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.PartSpec;
import de.ixvenia.dtcfurniture.contents.ContentsLayout;
import de.ixvenia.dtcfurniture.contents.ContentsRooms;
import de.ixvenia.dtcfurniture.network.ContentsPayload;
import de.ixvenia.dtcfurniture.network.TakeItemPayload;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Client cache of storage contents pushed by the server via {@link ContentsPayload}; draws them
 * inside open parts and picks the one under the crosshair.
 */
public final class ContentsClient {

    /** A server's push replaces older contents for the same part; oldest entries fall off once
     * more than 512 are cached at once. */
    private static final Map<Key, Shown> CACHE =
            new LinkedHashMap<>(64, 0.75f, false) {
                // Access order is false, so entries stay in insertion order and a put on an
                // existing key keeps its place; eviction therefore drops the part inserted first,
                // not the one updated longest ago.
                @Override
                protected boolean removeEldestEntry(Map.Entry<Key, Shown> eldest) {
                    // Checked after each put: when a 513th distinct key arrives, the eldest entry
                    // is removed and the size returns to 512.
                    return size() > 512;
                }
            };

    private ContentsClient() {}

    /**
     * The position is packed with BlockPos.asLong, so record equality compares coordinates plus
     * part index.
     */
    private record Key(long pos, int part) {}

    /**
     * from is the slot index of stacks.get(0); readers index stacks by slot minus from.
     */
    private record Shown(int from, List<ItemStack> stacks) {}

    /**
     * A payload with shown false removes the entry, so that part is no longer drawn or pickable.
     */
    public static void receive(ContentsPayload payload, IPayloadContext ctx) {
        Key key = new Key(payload.pos().asLong(), payload.part());
        if (payload.shown()) {
            // List.copyOf gives an unmodifiable list and throws if the payload holds a null stack.
            CACHE.put(key, new Shown(payload.from(), List.copyOf(payload.stacks())));
        } else {
            CACHE.remove(key);
        }
    }

    static int cacheSize() {
        return CACHE.size();
    }

    /** Map wipe on disconnect, like the other client caches. */
    public static void clear() {
        CACHE.clear();
        // aim points at a position in the old level, so it is dropped together with the cache.
        aim = null;
    }

    /** What's cached for this part, or null. */
    static @Nullable List<ItemStack> stacks(BlockPos pos, int part) {
        Shown shown = CACHE.get(new Key(pos.asLong(), part));
        return shown == null ? null : shown.stacks;
    }

    /** First slot index of the cached stacks. */
    static int from(BlockPos pos, int part) {
        Shown shown = CACHE.get(new Key(pos.asLong(), part));
        return shown == null ? 0 : shown.from;
    }

    /** Layout for a part, but only once it can be seen at all. */
    static @Nullable List<ContentsLayout.Placement> placements(
            StorageBlockEntity be, int part, float visual, ContentsRooms.@Nullable Room room) {
        // visual is multiplied by 255 before comparing with visibleFrom; for example visual 0.5
        // gives 127.5, which passes only when visibleFrom is at most 127.5.
        if (room == null || visual * 255f < room.visibleFrom()) {
            return null;
        }
        Shown shown = CACHE.get(new Key(be.getBlockPos().asLong(), part));
        return shown == null ? null
                : ContentsLayout.layout(room, shown.stacks, shown.from, be.getBlockPos());
    }

    /** Item states for the render dispatcher — one per visible slot of every open part. */
    static void extract(StorageBlockEntity be, FurnitureRenderer.State state, ItemModelResolver resolver) {
        // Returns before looking at the player when nothing is cached or the block entity has no
        // level.
        if (CACHE.isEmpty() || be.getLevel() == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // 256 is 16 squared, so contents are drawn only while the player is within 16 blocks of
        // the block centre.
        if (mc.player == null || mc.player.distanceToSqr(Vec3.atCenterOf(be.getBlockPos())) > 256.0) {
            return;
        }
        List<PartSpec> parts = be.partSpecs();
        // Bounded by both lengths so a visual array that differs in size from the part specs
        // cannot index out of range.
        for (int i = 0; i < parts.size() && i < be.visual.length; i++) {
            float open = OpenHandover.shown(be.visual[i], be);
            ContentsRooms.Room room = ContentsRooms.room(be, i);
            List<ContentsLayout.Placement> placements = placements(be, i, open, room);
            if (placements == null || placements.isEmpty()) {
                continue;
            }
            // placements was built from this same cache entry, so stacks and from read that entry
            // as well.
            List<ItemStack> stacks = stacks(be.getBlockPos(), i);
            int from = from(be.getBlockPos(), i);
            Matrix4f roomToBlock = ContentsLayout.roomToBlock(be.getBlockState(), parts.get(i), room, open);
            for (ContentsLayout.Placement p : placements) {
                // Placement slots are absolute indices; subtracting from maps them into the cached
                // list, e.g. from 8 and slot 10 reads stacks.get(2).
                ItemStack stack = stacks.get(p.slot() - from);
                ItemStackRenderState item = new ItemStackRenderState();
                // The seed is the packed position truncated to int plus the slot, so it varies
                // with block and slot.
                resolver.updateForTopItem(item, stack, ItemDisplayContext.FIXED,
                        be.getLevel(), null, (int) be.getBlockPos().asLong() + p.slot());
                if (item.isEmpty()) {
                    continue;
                }
                // scale the model's largest extent to the layout span
                AABB m = item.getModelBoundingBox();
                double extent = Math.max(m.getXsize(), Math.max(m.getYsize(), m.getZsize()));
                // A near-zero model box would make the scale blow up; extent 1 leaves the scale at
                // the layout size alone.
                if (extent < 0.001) {
                    extent = 1;
                }
                // Layout sizes are in sixteenths of a block: a placement of size 8 and a model
                // extent of 1 give scale 8 / 16 / 1 = 0.5.
                float scale = (float) (p.size() / 16.0 / extent);
                // lift the item under the crosshair a little
                boolean aiming = aim != null && aim.pos.equals(be.getBlockPos())
                        && aim.part == i && aim.slot == p.slot();
                // The order matters: room-to-block first, then the slot offset (raised 0.6
                // sixteenths when aimed), then yaw, an optional flat tilt, the scale, and last the
                // shift that centres the model on its own origin.
                Matrix4f transform = new Matrix4f(roomToBlock)
                        .translate((float) (p.x() / 16.0), (float) ((p.y() + (aiming ? 0.6 : 0)) / 16.0),
                                (float) (p.z() / 16.0))
                        .rotateY((float) Math.toRadians(p.yaw()));
                if (p.flat()) {
                    transform.rotateX((float) Math.toRadians(90));
                }
                transform.scale(scale).translate(
                        (float) -m.getCenter().x, (float) -m.getCenter().y, (float) -m.getCenter().z);
                // itemStates and itemTransforms are parallel lists: entry n of one pairs with
                // entry n of the other.
                state.itemStates.add(item);
                state.itemTransforms.add(transform);
                // Counts every item added, summed over all calls.
                drawnTotal++;
            }
        }
    }

    static int drawnTotal;

    /** A slot under the crosshair or near the hand. */
    public record Aim(BlockPos pos, int part, int slot, double distance) {}

    /**
     * Written by tick, set to null by clear, read by extract and aim().
     */
    private static @Nullable Aim aim;

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Reset first so that any early return leaves no stale aim from an earlier tick.
        aim = null;
        if (CACHE.isEmpty() || mc.player == null || mc.level == null || mc.player.isSpectator()) {
            return;
        }
        Vec3 eye = mc.player.getEyePosition();
        // The ray runs from the eye along the view direction for the player's block interaction
        // range.
        Vec3 end = eye.add(mc.player.getViewVector(1f).scale(mc.player.blockInteractionRange()));
        aim = pick(mc, eye, end);
    }

    static @Nullable Aim aim() {
        return aim;
    }

    static @Nullable Aim pick(Minecraft mc, Vec3 eye, Vec3 end) {
        ClientLevel level = mc.level;
        // slots only when nothing else stands nearer in the view, except the contents win on
        // the furniture's own block
        HitResult hit = mc.hitResult;
        // Distance to whatever the game's own hit test found; MAX_VALUE on a miss, so nothing
        // blocks a slot.
        double obstacle = hit != null && hit.getType() != HitResult.Type.MISS
                ? hit.getLocation().distanceTo(eye) : Double.MAX_VALUE;
        BlockPos hitPos = hit instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK
                ? bhr.getBlockPos() : null;
        Aim found = null;
        for (Map.Entry<Key, Shown> e : CACHE.entrySet()) {
            BlockPos pos = BlockPos.of(e.getKey().pos);
            // 64 is 8 squared: only parts whose block centre lies within 8 blocks of the eye are
            // tested.
            if (pos.distToCenterSqr(eye) > 64) {
                continue;
            }
            // Skips entries whose block entity is gone or of another type, or whose part index no
            // longer exists on it.
            if (!(level.getBlockEntity(pos) instanceof StorageBlockEntity be)
                    || e.getKey().part >= be.partCount()) {
                continue;
            }
            int part = e.getKey().part;
            float open = OpenHandover.shown(be.visual[part], be);
            ContentsRooms.Room room = ContentsRooms.room(be, part);
            List<ContentsLayout.Placement> placements = placements(be, part, open, room);
            if (placements == null || placements.isEmpty()) {
                continue;
            }
            // only from the side the part opens toward
            PartSpec spec = be.partSpecs().get(part);
            if (!ContentsLayout.fromOpenSide(pos, be.getBlockState(), spec, room, open, eye)) {
                continue;
            }
            // As used below, t[0] is read as the slot and t[1] as the hit distance, or t is null
            // on no hit.
            double[] t = ContentsLayout.pick(pos,
                    ContentsLayout.roomToBlock(be.getBlockState(), spec, room, open),
                    placements, eye, end);
            // A slot lying more than 0.001 beyond the obstacle is skipped unless the obstacle is
            // this same block; with the obstacle at 2.0 and a slot at 2.5 on another block, the
            // slot is skipped.
            if (t != null && (t[1] > obstacle + 1e-3 && !pos.equals(hitPos))) {
                continue; // something else stands in the way
            }
            // The smallest distance across all cached parts wins.
            if (t != null && (found == null || t[1] < found.distance)) {
                found = new Aim(pos, part, (int) t[0], t[1]);
            }
        }
        return found;
    }

    /** Slot whose box contains the given point, within three blocks; the nearest box centre wins. */
    static @Nullable Aim nearHand(Minecraft mc, Vec3 eye) {
        Aim best = null;
        for (Map.Entry<Key, Shown> e : CACHE.entrySet()) {
            BlockPos pos = BlockPos.of(e.getKey().pos);
            // 9 is 3 squared, matching the three-block reach.
            if (pos.distToCenterSqr(eye) > 9) { // 3 blocks
                continue;
            }
            if (!(mc.level.getBlockEntity(pos) instanceof StorageBlockEntity be)
                    || e.getKey().part >= be.partCount()) {
                continue;
            }
            int part = e.getKey().part;
            float open = OpenHandover.shown(be.visual[part], be);
            ContentsRooms.Room room = ContentsRooms.room(be, part);
            List<ContentsLayout.Placement> placements = placements(be, part, open, room);
            // Unlike pick, an empty list just runs an empty loop and there is no open-side check.
            if (placements == null) {
                continue;
            }
            Matrix4f roomToBlock = ContentsLayout.roomToBlock(
                    be.getBlockState(), be.partSpecs().get(part), room, open);
            for (ContentsLayout.Placement p : placements) {
                // Inflating by 0.12 on each side makes small slot boxes easier to reach.
                AABB box = ContentsLayout.worldBox(pos, roomToBlock, p).inflate(0.12);
                if (box.contains(eye)) {
                    // This distance is to the box centre, not along a ray, so Aim.distance means
                    // something different here than in pick.
                    double d = box.getCenter().distanceTo(eye);
                    if (best == null || d < best.distance) {
                        best = new Aim(pos, part, p.slot(), d);
                    }
                }
            }
        }
        return best;
    }

    /** Asks the server to hand out the aimed item and swings the arm. */
    static void take(Aim aim) {
        // The cache is not changed here; it changes only through receive or clear.
        ClientPacketDistributor.sendToServer(new TakeItemPayload(aim.pos, aim.part, aim.slot));
        var player = Minecraft.getInstance().player;
        if (player != null) {
            player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        }
    }
}
