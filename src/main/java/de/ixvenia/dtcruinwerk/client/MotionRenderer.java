/*
 * Draws each motion block's compartment parts and the items cached for its rooms.
 * extractRenderState hands this renderer and the state to B7Bake.extract, and extractContents
 * fills the item lists from ContentsCache, ContentsData and ContentsClient. submit then draws only
 * from the state: items first, then parts, each under its own pushed pose. The state's lists are
 * parallel, so entries at the same index belong together.
 */
package de.ixvenia.dtcruinwerk.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.dtcruinwerk.contents.ContentsCache;
import de.ixvenia.dtcruinwerk.contents.ContentsData;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the motion blocks' compartment parts and the items lying in their rooms.
 */
public final class MotionRenderer implements BlockEntityRenderer<MotionBlockEntity,
        MotionRenderer.State> {

    /** Empty tint array: the submitted block model quads are untinted. */
    private static final int[] NO_TINT = new int[0];

    /** Exponential ease rate toward a new target. */
    private static final float EASE = 11f;

    /** Grace time in nanoseconds. */
    private static final long GRACE_NANOS = 150_000_000L;

    /** Range for contents extraction. */
    private static final double CONTENTS_RANGE = 24.0;

    /**
     * Kept from the provider context; extractContents uses it to build one render state per item.
     */
    private final ItemModelResolver itemModels;

    public MotionRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModels = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MotionBlockEntity blockEntity, State state, float partialTick,
            Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        B7Bake.extract(this, blockEntity, state, partialTick, cameraPos, crumbling);
    }

    /**
     * Extracts the rooms' contents as item render states with their poses. Skipped when
     * no contents are cached or the camera is more than 16 blocks from the block.
     */
    void extractContents(MotionBlockEntity blockEntity, State state, Vec3 cameraPos) {
        // 256 is 16 squared, so the range check needs no square root.
        if (ContentsCache.isEmpty() || cameraPos.distanceToSqr(Vec3.atCenterOf(
                blockEntity.getBlockPos())) > 256.0) {
            return;
        }
        // Cached stacks by part for this block position; null when nothing is cached here.
        var byPart = ContentsCache.at(blockEntity.getBlockPos().asLong());
        if (byPart == null) {
            return;
        }
        // The item the player aims at is lifted slightly.
        var aim = ContentsClient.aimed();
        // The seed depends only on the block position, so it is the same on every frame.
        long seed = blockEntity.getBlockPos().asLong();
        for (var entry : byPart.entrySet()) {
            int part = entry.getKey();
            var room = ContentsData.room(blockEntity, part);
            var roomPose = room == null ? null : ContentsClient.room(blockEntity, part, room);
            // Parts without a room, or whose room pose cannot be computed, are skipped.
            if (roomPose == null) {
                continue;
            }
            var stacks = entry.getValue();
            for (var cell : ContentsData.layout(room, stacks, seed)) {
                var item = new ItemStackRenderState();
                // Per-item seed: the seed cut to int, plus part times 31, plus slot; for example,
                // part 2 and slot 3 add 65.
                itemModels.updateForTopItem(item, stacks.get(cell.slot()), ItemDisplayContext.FIXED,
                        blockEntity.getLevel(), null, (int) seed + part * 31 + cell.slot());
                if (item.isEmpty()) {
                    continue;
                }
                // The lift applies only when position, part and slot all match the aimed item; 0.6
                // is in the cell's sixteenth units.
                double grabLift = aim != null && aim.pos().equals(blockEntity.getBlockPos())
                        && aim.part() == part && aim.slot() == cell.slot() ? 0.6 : 0.0;
                // Cell coordinates and sizes are in sixteenths of a block, so a size of 8 gives
                // 0.5.
                float size = (float) (cell.size() / 16.0);
                // Matrix4f calls post-multiply, so vertices get the later steps first: scale, then
                // tilt and lift, then yaw, then the offset inside the room pose.
                var transform = new Matrix4f(roomPose)
                        .translate((float) (cell.x() / 16.0),
                                (float) ((cell.y() + grabLift) / 16.0), (float) (cell.z() / 16.0))
                        .rotateY((float) Math.toRadians(cell.yaw()));
                // With size 0.5, a flat item is lifted 0.015625 and scaled 0.5; a standing one is
                // lifted 0.25 and scaled 1.0, which is twice the size.
                if (cell.flat()) {
                    // Flat items lie on the surface.
                    transform.translate(0, size / 32f, 0).rotateX(Mth.HALF_PI).scale(size);
                } else {
                    // Other items stand centred on the support.
                    transform.translate(0, size / 2f, 0).scale(size * 2f);
                }
                // Both are added together so that items and itemPoses keep matching indices for
                // submit.
                state.items.add(item);
                state.itemPoses.add(transform);
            }
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState cameraState) {
        // The room items first, then the compartment parts.
        for (int i = 0; i < state.items.size(); i++) {
            // Each entry gets its own pushed pose, so one transform does not carry over into the
            // next.
            poseStack.pushPose();
            poseStack.mulPose(state.itemPoses.get(i));
            state.items.get(i).submit(poseStack, collector, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        for (int i = 0; i < state.parts.size(); i++) {
            poseStack.pushPose();
            poseStack.mulPose(state.transforms.get(i));
            // The translucent flag picks the translucent or cutout block-item sheet; each part is
            // submitted alone as a one-element list with no tint.
            collector.submitBlockModel(poseStack,
                    state.translucent.get(i) ? Sheets.translucentBlockItemSheet() : Sheets.cutoutBlockItemSheet(),
                    List.of(state.parts.get(i)), NO_TINT, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    @Override
    public AABB getRenderBoundingBox(MotionBlockEntity blockEntity) {
        // The box extends two blocks past the cell on each side, which covers parts that stick out
        // of the cell.
        return new AABB(blockEntity.getBlockPos()).inflate(2);
    }

    @Override
    public int getViewDistance() {
        // Distance in blocks up to which this renderer is used.
        return 96;
    }

    // Per compartment: the part model, its transform and whether it is translucent.
    public static final class State extends BlockEntityRenderState {
        /**
         * Index i in parts, transforms and translucent describes one compartment; the three lists
         * must always grow together.
         */
        final List<BlockStateModelPart> parts = new ArrayList<>();
        final List<Matrix4f> transforms = new ArrayList<>();
        final List<Boolean> translucent = new ArrayList<>();

        // Room contents: one render state and pose per item.
        final List<ItemStackRenderState> items = new ArrayList<>();
        /**
         * Parallel to items: each pose places the item render state at the same index.
         */
        final List<Matrix4f> itemPoses = new ArrayList<>();
    }
}
