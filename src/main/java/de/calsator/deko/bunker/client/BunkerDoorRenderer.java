package de.calsator.deko.bunker.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.calsator.deko.DekoDoors;
import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.BunkerDoorBlockEntity;
import de.calsator.deko.bunker.BunkerDoorKind;
import de.calsator.deko.bunker.BunkerDoorMotion;
import de.calsator.deko.bunker.BunkerDoorShapes;
import de.calsator.deko.roller.client.RollerGrilleModel;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders every bunker door kind through one {@link BlockEntityRenderer} returning a
 * {@link BunkerDoorRenderState}. Models are pre-baked once per kind and selected off
 * the extracted kind.
 */
public final class BunkerDoorRenderer implements BlockEntityRenderer<BunkerDoorBlockEntity, BunkerDoorRenderState> {

    /** Full-bright packed light (block 15 + sky 15) for the emissive status-light pass. */
    private static final int FULL_BRIGHT = 0x00F000F0;

    // Status-light tints (packed ARGB) fed to the eyes pass.
    private static final int RED = 0xFFFF4632;     // locked
    private static final int AMBER = 0xFFFFB028;   // moving
    private static final int GREEN = 0xFF50FF6E;   // open

    /**
     * The map is typed as Model because roller kinds hold a RollerGrilleModel. Light models exist
     * only for non-roller kinds with a status light.
     */
    private final Map<BunkerDoorKind, Model<BunkerDoorRenderState>> models = new EnumMap<>(BunkerDoorKind.class);
    private final Map<BunkerDoorKind, BunkerDoorModel> lights = new EnumMap<>(BunkerDoorKind.class);

    public BunkerDoorRenderer(BlockEntityRendererProvider.Context ctx) {
        for (BunkerDoorKind kind : BunkerDoorKind.values()) {
            if (kind.isRoller()) {
                models.put(kind, new RollerGrilleModel(ctx.bakeLayer(layer(kind)), kind));
            } else {
                // The constructor sets draw flags on the tree it is given. The base model and the
                // light model need different flags, so each one is given its own bakeLayer result.
                models.put(kind, new BunkerDoorModel(ctx.bakeLayer(layer(kind)), kind, false));
                if (kind.statusLight()) {
                    // The status light is the same geometry drawn with the emissive
                    // eyes render type, showing only the LED parts.
                    lights.put(kind, new BunkerDoorModel(ctx.bakeLayer(layer(kind)), kind, true));
                }
            }
        }
    }

    /** The model layer location for a kind: the kind's id, layer "main". */
    public static ModelLayerLocation layer(BunkerDoorKind kind) {
        return new ModelLayerLocation(DekoDoors.id(kind.id()), "main");
    }

    /** Model texture for a kind: textures/entity/bunker/{id}.png. */
    public static Identifier texture(BunkerDoorKind kind) {
        return DekoDoors.id("textures/entity/bunker/" + kind.id() + ".png");
    }

    @Override
    public BunkerDoorRenderState createRenderState() {
        return new BunkerDoorRenderState();
    }

    @Override
    public void extractRenderState(BunkerDoorBlockEntity be, BunkerDoorRenderState state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);
        BunkerDoorKind kind = be.kind();
        BunkerDoorMotion motion = kind.motion();
        state.kind = kind;
        // A block state without FACING renders north-facing.
        state.facing = be.getBlockState().hasProperty(BunkerDoorBlock.FACING)
                ? be.getBlockState().getValue(BunkerDoorBlock.FACING) : Direction.NORTH;

        // Both eased motions are derived from the elapsed time. A jammed roller
        // is held at a travel fraction given by the jam value.
        float elapsed = be.elapsed(partialTick);
        boolean open = be.isOpen();
        state.unlock = motion.unlock(elapsed, open);
        state.move = motion.move(elapsed, open);
        state.damage = be.damageStage();
        state.jam = be.jam();
        // Moving is true only while the elapsed time is short of the motion's total. After that
        // the light shows a settled colour.
        boolean moving = elapsed < motion.totalTicks(open);
        if (state.jam > 0 && kind.isRoller()) {
            // jam is counted in pixels against the opening height in blocks, and the result is
            // capped at 1. With openingHeight 3 and jam 2, move is 32 / 48.5 ≈ 0.66.
            state.move = Math.min(1f, state.jam * 16f / (kind.openingHeight() * 16f + 0.5f));
        }

        if (!moving) {
            state.lightColor = open ? GREEN : RED;   // settled: red locked / green open
        } else {
            // The colour flips on the parity of elapsed/5, so it changes every 5 ticks and repeats
            // every 10.
            state.lightColor = ((int) (elapsed / 5f) & 1) == 0
                    ? AMBER : 0xFF6A4A10;             // moving: blinking amber ↔ dark
        }
    }

    @Override
    public void submit(BunkerDoorRenderState state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        pose.pushPose();
        // The yaw turns about the block centre. The translate before and after keeps the door on
        // its own block.
        pose.translate(0.5f, 0f, 0.5f);
        pose.rotate(Axis.YP.rotationDegrees(BunkerDoorShapes.yawDegrees(state.facing)));
        pose.translate(-0.5f, 0f, -0.5f);
        // The shift is given in pixels and divided by 16 for blocks. Applying it after the yaw
        // moves it with the door's facing.
        float shift = state.kind.modelShiftZ();
        if (shift != 0f) {
            // Per-kind Z offset in pixels, applied after the yaw, in the door frame.
            pose.translate(0f, 0f, shift / 16f);
        }
        // Rollers pick their texture by damage stage and block position.
        Model<BunkerDoorRenderState> m = models.get(state.kind);
        Identifier tex = state.kind.isRoller()
                ? RollerGrilleModel.texture(state.kind, state.damage, state.blockPos) : texture(state.kind);
        // A tint of -1 sets all four channels to full, which leaves the texture unchanged.
        collector.submitModel(m, state, pose, RenderTypes.entityCutout(tex),
                state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null, 0);
        // Submit destroy-stage cracks in the same render type, or the block breaking
        // has no visible progress.
        if (state.breakProgress != null) {
            collector.submitCrumblingOverlay(m, state, pose, RenderTypes.entityCutout(tex),
                    state.lightCoords, OverlayTexture.NO_OVERLAY, -1, state.breakProgress);
        }
        BunkerDoorModel light = lights.get(state.kind);
        if (light != null) {
            // Emissive pass at full brightness, tinted with the status colour.
            collector.submitModel(light, state, pose, RenderTypes.eyes(texture(state.kind)), FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, state.lightColor, null, 0);
        }
        // This pops the push made at the top of the method, so the caller's pose stack stays
        // balanced.
        pose.popPose();
    }

    public boolean shouldRenderOffScreen() {
        // Large doors may extend beyond their own block.
        return true;
    }

    public int getViewDistance() {
        // The view distance is counted in blocks.
        return 96;
    }

    @Override
    public AABB getRenderBoundingBox(BunkerDoorBlockEntity be) {
        // Bound the door's footprint plus one block around, up to its height.
        BlockPos p = be.getBlockPos();
        BunkerDoorKind kind = be.kind();
        int span = Math.max(kind.width(), kind.depth()) + 1;
        // Example: width 2, depth 1 and height 3 give span 3. The box reaches 3 blocks out on X
        // and Z, and from one block below the door up to y + 4.
        return new AABB(p).inflate(span, 0, span)
                .expandTowards(0, kind.height() + 1, 0)
                .move(0, -1, 0);
    }
}
