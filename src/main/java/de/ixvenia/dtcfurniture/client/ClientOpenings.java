/*
 * Tracks client-side animation state for doors, trapdoors and fence gates, keyed by packed block
 * position, and draws each moving opening as separate geometry. Sync payloads (receive) and
 * hold/release calls create or update entries in ENTRIES and add their positions to HIDDEN.
 * wrapModels puts a Hideable around each opening model, so the chunk mesh drops blocks at hidden
 * positions. Each extract advances the tweens, retires finished or invalid entries, culls the rest
 * and stores camera-relative Items in the render state under KEY; submit later reads that list
 * back and submits each item. parts sets BYPASS so that collecting the real geometry passes
 * through Hideable.
 */
package de.ixvenia.dtcfurniture.client;

import com.mojang.logging.LogUtils;

import de.calsator.furniture.port262.ClientApi;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ExtractLevelRenderStateEvent;
import de.calsator.neofab.neoforge.client.event.ModelEvent;
import de.calsator.neofab.neoforge.client.event.SubmitCustomGeometryEvent;
import de.calsator.neofab.neoforge.client.model.DelegateBlockStateModel;
import de.calsator.neofab.neoforge.network.handling.IPayloadContext;
import de.ixvenia.dtcfurniture.DtcFurniture;
import de.ixvenia.dtcfurniture.motion.OpeningGeometry;
import de.ixvenia.dtcfurniture.network.OpeningSyncPayload;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TriState;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Client visuals for openings: the open/close tween, and the render switches
 * that hide the block model while the moving opening is drawn separately.
 */
public final class ClientOpenings {
    private ClientOpenings() {}

    /**
     * Links extract and submit: extract stores the frame's Item list under this key and submit
     * reads it back from the level render state.
     */
    private static final ContextKey<List<Item>> KEY = new ContextKey<>(DtcFurniture.id("openings"));

    /**
     * Empty tint array handed to submitBlockModel for every item.
     */
    private static final int[] NO_TINT = new int[0];

    /**
     * 150 ms grace: once an entry reaches 0 or 1 its block is unhidden and rebuilt, but the entry
     * keeps drawing for this long before it is removed.
     */
    private static final long FINISH_NANOS = 150_000_000L;

    /** Distance beyond which nothing of an opening draws. */
    private static final double RENDER_DISTANCE = 96.0;

    /**
     * Both collections are concurrent because Hideable.collectParts reads HIDDEN during model
     * collection while entries are added and removed elsewhere. HIDDEN holds packed positions, and
     * for doors also the position above.
     */
    private static final Map<Long, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static final Set<Long> HIDDEN = ConcurrentHashMap.newKeySet();

    /** While {@code true} on this thread, {@link Hideable} lets everything through. */
    private static final ThreadLocal<Boolean> BYPASS = ThreadLocal.withInitial(() -> false);

    /** Diagnostics: how many opening items were drawn last extract, and whether a throw was logged. */
    private static int lastDrawn;
    /**
     * Set by the first draw failure and never cleared here, so only that failure is logged.
     */
    private static boolean loggedError;

    /**
     * Entries that are held ignore incoming values. A value from 0 to 255 becomes a 0..1 target,
     * so 128 gives about 0.502. Updating an existing entry also clears finishAt, which cancels any
     * pending teardown. A new entry is created only for values strictly between 0 and 255; fully
     * shut or open blocks with no entry fall back to their state in current. A new entry starts
     * with visual equal to target, so it does not tween from elsewhere.
     */
    public static void receive(OpeningSyncPayload payload, IPayloadContext context) {
        for (var entry : payload.entries()) {
            Entry held = ENTRIES.get(entry.pos().asLong());
            if (held != null && held.held) {
                continue;
            }
            float target = Math.clamp(entry.value(), 0, 255) / 255.0f;
            if (held != null) {
                held.target = target;
                held.finishAt = 0L;
                hide(held, true);
            } else if (entry.value() > 0 && entry.value() < 255) {
                var created = new Entry(entry.pos().immutable(), target);
                ENTRIES.put(entry.pos().asLong(), created);
                hide(created, true);
            }
        }
    }

    /**
     * The render position of the opening: the entry's tween, or the block's
     * state as the fallback.
     */
    public static float current(BlockPos pos, BlockState state) {
        Entry entry = ENTRIES.get(pos.asLong());
        // With no entry, an open state renders at 1 and a closed one at 0.
        return entry != null ? entry.visual : OpeningGeometry.isOpen(state) ? 1.0f : 0.0f;
    }

    /**
     * Pin this opening at {@code visual} and take the render away from the
     * self-tween.
     */
    public static void hold(BlockPos pos, float visual) {
        // Setting target equal to visual keeps the self-tween still after release until a new
        // value arrives. Clearing finishAt stops a teardown that had already started.
        var entry = ENTRIES.computeIfAbsent(pos.asLong(), key -> new Entry(pos.immutable(), visual));
        entry.held = true;
        entry.visual = visual;
        entry.target = visual;
        entry.finishAt = 0L;
        hide(entry, true);
    }

    /** Hand the render back to the self-tween. */
    public static void release(BlockPos pos) {
        var entry = ENTRIES.get(pos.asLong());
        if (entry != null) {
            // Only the flag changes. If the pinned value is 0 or 1, the next extract starts the
            // teardown.
            entry.held = false;
        }
    }

    /** Whether this opening is currently held. */
    public static boolean isHeld(BlockPos pos) {
        var entry = ENTRIES.get(pos.asLong());
        return entry != null && entry.held;
    }

    public static int entryCount() {
        return ENTRIES.size();
    }

    /**
     * Produces "x, y, z=N" per entry, with visual scaled to 0..255, so 0.5 becomes 128.
     * "(finishing)" marks entries waiting out the grace period.
     */
    public static String describe() {
        var text = new StringBuilder();
        for (Entry entry : ENTRIES.values()) {
            text.append(entry.pos.toShortString()).append('=').append(Math.round(entry.visual * 255.0f))
                    .append(entry.finishAt > 0L ? "(finishing) " : " ");
        }
        return text.toString();
    }

    public static int hiddenCount() {
        return HIDDEN.size();
    }

    public static int lastDrawn() {
        return lastDrawn;
    }

    /** Drop all entries and hidden blocks. */
    public static void clear() {
        ENTRIES.clear();
        HIDDEN.clear();
    }

    /**
     * Hides or unhides a position and, for a door, the block above. hidUpper latches the first
     * time the entry is hidden while a door stands there, so unhiding later removes the upper
     * position even if the block has changed.
     */
    private static void hide(Entry entry, boolean hide) {
        var mc = Minecraft.getInstance();
        BlockPos pos = entry.pos;
        boolean moved;
        if (hide) {
            if (!entry.hidUpper && mc.level != null && mc.level.getBlockState(pos).getBlock() instanceof DoorBlock) {
                entry.hidUpper = true;
            }
            // The non-short-circuit | makes both adds run even when the first one already returned
            // true.
            moved = HIDDEN.add(pos.asLong()) | (entry.hidUpper && HIDDEN.add(pos.above().asLong()));
        } else {
            moved = HIDDEN.remove(pos.asLong()) | (entry.hidUpper && HIDDEN.remove(pos.above().asLong()));
            entry.hidUpper = false;
        }
        // Rebuild both the block and the one above it.
        if (moved && mc.levelRenderer != null && mc.level != null) {
            BlockState stateAt = mc.level.getBlockState(pos);
            ClientApi.blockChanged(mc.level, pos, stateAt, stateAt, 0);
            BlockState above = mc.level.getBlockState(pos.above());
            ClientApi.blockChanged(mc.level, pos.above(), above, above, 0);
        }
    }

    /** Wrap every door/trapdoor/gate model for the switch. */
    static void wrapModels(ModelEvent.ModifyBakingResult event) {
        // Already-wrapped models are skipped so a repeated baking event cannot nest Hideables.
        // States without a model are left alone.
        var models = event.getBakingResult().blockStateModels();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof DoorBlock || block instanceof TrapDoorBlock || block instanceof FenceGateBlock) {
                for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                    BlockStateModel model = models.get(state);
                    if (model != null && !(model instanceof Hideable)) {
                        models.put(state, new Hideable(model));
                    }
                }
            }
        }
    }

    /**
     * Runs once per frame. The tween, teardown and cleanup all happen here, so entries only
     * progress while frames are extracted.
     */
    static void extract(ExtractLevelRenderStateEvent event) {
        if (ENTRIES.isEmpty()) {
            return;
        }
        ClientLevel level = event.getLevel();
        if (level == null) {
            return;
        }
        Vec3 camera = event.getCamera().position();
        long now = System.nanoTime();
        var items = new ArrayList<Item>();

        for (var it = ENTRIES.values().iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            BlockState state = level.getBlockState(entry.pos);
            // If the block is no longer an opening (for example it was broken), the entry is
            // dropped and its positions are unhidden.
            if (!OpeningGeometry.handOpenable(state)) {
                it.remove();
                hide(entry, false);
                continue;
            }

            // The tween advances only for openings that are neither held nor
            // gliding under the grab controller.
            long last = entry.lastNanos;
            entry.lastNanos = now;
            if (!entry.held && !GrabController.isGlidingOpening(entry.pos)) {
                // dt is 0.05 s on an entry's first frame and is otherwise capped at 0.1 s. The gap
                // closes at rate 9 per second: from 0 toward 1 with dt 0.05, visual moves by 0.45
                // to 0.45. Within 0.004 of the target it snaps, so the endpoint test below can
                // match exactly.
                float dt = last == 0L ? 0.05f : Math.min(0.1f, (now - last) / 1.0e9f);
                entry.visual += (entry.target - entry.visual) * Math.min(1.0f, dt * 9.0f);
                if (Math.abs(entry.target - entry.visual) < 0.004f) {
                    entry.visual = entry.target;
                }
                // An opening that reached a tween endpoint exists only to animate
                // the trip: tear the entry (and the hidden block) down after a
                // short grace.
                if ((entry.target == 0.0f || entry.target == 1.0f) && entry.visual == entry.target) {
                    if (entry.finishAt == 0L) {
                        entry.finishAt = now + FINISH_NANOS;
                        hide(entry, false);
                    } else if (now > entry.finishAt) {
                        it.remove();
                        continue;
                    }
                }
            }

            // Squared comparison against 96² = 9216 avoids a square root. Culled entries still had
            // their tween advanced above.
            if (Vec3.atCenterOf(entry.pos).distanceToSqr(camera) > RENDER_DISTANCE * RENDER_DISTANCE) {
                continue;
            }
            // The box reaches one block up to cover a door's upper half, then grows by 1 on every
            // side to cover a leaf swung past the block.
            if (!event.getFrustum().isVisible(new AABB(entry.pos).expandTowards(0, 1, 0).inflate(1))) {
                continue;
            }
            // A failure skips only this entry; the others still draw, and lastDrawn counts the
            // items that were produced.
            try {
                items(level, entry.pos, state, entry.visual, camera, items);
            } catch (RuntimeException thrown) {
                if (!loggedError) {
                    loggedError = true;
                    LogUtils.getLogger().warn("DTC Furniture: moving door at {} not drawn", entry.pos, thrown);
                }
            }
        }
        lastDrawn = items.size();
        if (!items.isEmpty()) {
            // Nothing is stored on an empty frame; submit treats a missing list as nothing to
            // draw.
            Bruecke.renderDataSet(event.getRenderState(), KEY, items);
        }
    }

    /**
     * Each item's pose is already relative to the camera, so it is multiplied onto the stack
     * directly and popped after the submit.
     */
    static void submit(SubmitCustomGeometryEvent event) {
        var items = Bruecke.renderDataGet(event.getLevelRenderState(), KEY);
        if (items == null || items.isEmpty()) {
            return;
        }
        var pose = event.getPoseStack();
        for (Item item : items) {
            pose.pushPose();
            pose.mulPose(item.pose);
            event.getSubmitNodeCollector().submitBlockModel(pose, Sheets.cutoutBlockItemSheet(), item.parts, NO_TINT,
                    item.light, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    private static void items(ClientLevel level, BlockPos pos, BlockState state, float t, Vec3 camera, List<Item> out) {
        // Translation of the block corner relative to the camera. t is the entry's visual value.
        var doorPose = new Matrix4f().translate((float) (pos.getX() - camera.x), (float) (pos.getY() - camera.y),
                (float) (pos.getZ() - camera.z));
        int light = LightCoordsUtil.getLightCoords(level, pos);
        switch (OpeningGeometry.kind(state)) {
            case DOOR -> {
                var hinge = OpeningGeometry.hinge(state);
                if (hinge == null) {
                    return;
                }
                var leaf = new Matrix4f(doorPose).mul(hinge.motion(t));
                // The closed-state model is used as the rest shape, and hinge.motion(t) supplies
                // the transform for position t.
                out.add(new Item(parts(level, pos, state.setValue(BlockStateProperties.OPEN, false)), leaf, light));
                BlockPos above = pos.above();
                BlockState aboveState = level.getBlockState(above);
                // The upper half is drawn only if the block above is the same door. Its pose is
                // the leaf pose moved up 1, so both halves turn about the same hinge.
                if (aboveState.getBlock() == state.getBlock()) {
                    out.add(new Item(parts(level, above, aboveState.setValue(BlockStateProperties.OPEN, false)),
                            new Matrix4f(leaf).translate(0, 1, 0), LightCoordsUtil.getLightCoords(level, above)));
                }
            }
            case TRAPDOOR -> {
                var hinge = OpeningGeometry.hinge(state);
                if (hinge == null) {
                    return;
                }
                out.add(new Item(parts(level, pos, state.setValue(BlockStateProperties.OPEN, false)),
                        new Matrix4f(doorPose).mul(hinge.motion(t)), light));
            }
            case GATE -> {
                // The closed gate model is split three ways by FilteredPart: the end posts stay
                // fixed, while the +span and -span halves each follow their own gateHalf motion.
                BlockState closed = state.setValue(BlockStateProperties.OPEN, false);
                Direction span = OpeningGeometry.gateSpan(closed);
                var base = parts(level, pos, closed);
                var fixed = new ArrayList<BlockStateModelPart>();
                var near = new ArrayList<BlockStateModelPart>();
                var far = new ArrayList<BlockStateModelPart>();
                for (BlockStateModelPart part : base) {
                    fixed.add(new FilteredPart(part, span, 0));
                    near.add(new FilteredPart(part, span, 1));
                    far.add(new FilteredPart(part, span, -1));
                }
                // The fixed frame always draws; the two halves swing.
                out.add(new Item(fixed, doorPose, light));
                var nearPose = new Matrix4f(doorPose).mul(OpeningGeometry.gateHalf(closed, true).motion(t));
                out.add(new Item(near, nearPose, light));
                var farPose = new Matrix4f(doorPose).mul(OpeningGeometry.gateHalf(closed, false).motion(t));
                out.add(new Item(far, farPose, light));
            }
            // Other kinds add nothing.
            default -> {}
        }
    }

    private static List<BlockStateModelPart> parts(ClientLevel level, BlockPos pos, BlockState state) {
        // This looks up the wrapped Hideable model, which is why BYPASS is needed below.
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
        var out = new ArrayList<BlockStateModelPart>();
        // The part collection must see the REAL model behind the switch.
        BYPASS.set(true);
        try {
            Bruecke.collectParts(model, level, pos, state, RandomSource.create(state.getSeed(pos)), out);
        } finally {
            BYPASS.set(false);
        }
        return out;
    }

    // -- Types -----------------------------------------------------------------

    private static final class Entry {
        final BlockPos pos;
        /**
         * 0..1 value the tween heads toward.
         */
        float target;
        /**
         * 0..1 position currently drawn.
         */
        float visual;
        /**
         * When true, the tween is frozen and only hold changes visual.
         */
        boolean held;
        /**
         * System.nanoTime deadline for removal; 0 means no teardown is pending.
         */
        long finishAt;
        /**
         * Whether the block above was also added to HIDDEN.
         */
        boolean hidUpper;
        /**
         * Time of the previous extract; 0 until the first one.
         */
        long lastNanos;

        Entry(BlockPos pos, float value) {
            this.pos = pos;
            target = value;
            visual = value;
        }
    }

    /** One drawable unit: baked parts under a camera-relative pose. */
    record Item(List<BlockStateModelPart> parts, Matrix4f pose, int light) {}

    /**
     * A model part that keeps only the quads on one side of a gate, chosen by
     * the quad centroid along the span direction.
     */
    static final class FilteredPart implements BlockStateModelPart {
        private final BlockStateModelPart delegate;
        private final Map<Direction, List<BakedQuad>> byFace = new EnumMap<>(Direction.class);
        private final List<BakedQuad> unculled;

        /** {@code side}: 1 keeps the +span side, -1 the -span side, 0 the ends. */
        FilteredPart(BlockStateModelPart delegate, Direction span, int side) {
            this.delegate = delegate;
            // Quads are filtered once at construction, for each face plus the unculled list. Each
            // gate therefore gets new filtered parts on every frame it is drawn.
            for (Direction dir : Direction.values()) {
                byFace.put(dir, filter(delegate.getQuads(dir), span, side));
            }
            unculled = filter(delegate.getQuads(null), span, side);
        }

        /**
         * Averages the four vertices' offsets from the block centre along the span axis; y is
         * ignored. If span is east, a centroid at x=0.95 gives 0.45 > 0.4, so it is an end (0);
         * x=0.75 gives 0.25 (+1); x=0.2 gives -0.3 (-1). An offset of exactly 0 counts as -1.
         */
        private static List<BakedQuad> filter(List<BakedQuad> quads, Direction span, int wanted) {
            var out = new ArrayList<BakedQuad>();
            for (BakedQuad quad : quads) {
                double offset = 0;
                for (int i = 0; i < 4; i++) {
                    var vertex = quad.position(i);
                    offset += (vertex.x() - 0.5) * span.getStepX() + (vertex.z() - 0.5) * span.getStepZ();
                }
                offset /= 4;
                int side = Math.abs(offset) > 0.4 ? 0 : offset > 0 ? 1 : -1;
                if (side == wanted) {
                    out.add(quad);
                }
            }
            return out;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction face) {
            // Every direction was filled in the constructor, so face lookups never return null.
            return face == null ? unculled : byFace.get(face);
        }

        @Override
        @Deprecated
        public boolean useAmbientOcclusion() {
            // Shading and material settings come from the unfiltered part, so each piece is lit
            // like the whole gate.
            return delegate.useAmbientOcclusion();
        }

        public TriState ambientOcclusion() {
            return Bruecke.ambientOcclusion(delegate);
        }

        @Override
        public Material.Baked particleMaterial() {
            return delegate.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return delegate.materialFlags();
        }
    }

    /**
     * The switch around an opening model: {@link #collectParts} yields nothing
     * for hidden positions unless the bypass is set.
     */
    static final class Hideable extends DelegateBlockStateModel {
        Hideable(BlockStateModel delegate) {
            super(delegate);
        }

        @Override
        public void collectParts(
                BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> out) {
            // BYPASS is thread-local, so only the thread inside parts sees hidden positions.
            // Everywhere else a hidden position contributes no parts and drops out of the chunk
            // mesh.
            if (BYPASS.get() || !HIDDEN.contains(pos.asLong())) {
                super.collectParts(level, pos, state, random, out);
            }
        }
    }
}
