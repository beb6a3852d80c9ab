/*
 * Renders the moving and decorative parts of furniture block entities in two stages:
 * extractRenderState fills a reusable State with model parts or item render states, each paired
 * with a matrix, and submit later replays those pairs through the pose stack. Only one of four
 * block entity kinds is handled per call: storage parts are baked by B7Bake, device fans get a
 * spinning blade model, cookers lay out their food items, and display blocks show one item.
 * Failures in either stage are swallowed so one broken block entity draws nothing that frame.
 */
package de.ixvenia.dtcfurniture.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.blockentity.CookerBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.DeviceBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.DisplayBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;
import de.ixvenia.dtcfurniture.catalog.PartSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Generic BE renderer for every furniture block: the B7-style parts plus the extras (fan blades, food, display item).
 * Extraction caches the parts on the render state and submit draws the cached data.
 */
public class FurnitureRenderer<T extends BlockEntity> implements BlockEntityRenderer<T, FurnitureRenderer.State> {

    /**
     * Turns item stacks into item render states for the cooker food and display item paths.
     */
    private final ItemModelResolver items;
    /**
     * Shared empty tint array handed to every part submission, so no per-part tint colours are
     * applied.
     */
    private static final int[] NO_TINT = new int[0];

    public FurnitureRenderer(BlockEntityRendererProvider.Context context) {
        this.items = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T blockEntity, State state, float partialTicks, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, crumbling);
        // The State object is reused between frames, so all four lists are emptied before
        // refilling; otherwise last frame's parts would be drawn again.
        state.parts.clear();
        state.transforms.clear();
        state.itemStates.clear();
        state.itemTransforms.clear();
        // A renderer failure drops this block entity's parts and items instead of propagating.
        try {
            BlockState blockState = blockEntity.getBlockState();
            // Only the first matching type is extracted; a block entity of any other type leaves
            // the lists empty and nothing extra is drawn.
            if (blockEntity instanceof StorageBlockEntity storage) extractParts(storage, blockState, state);
            else if (blockEntity instanceof DeviceBlockEntity device) extractFan(device, blockState, state, partialTicks);
            else if (blockEntity instanceof CookerBlockEntity cooker) extractFood(cooker, blockState, state);
            else if (blockEntity instanceof DisplayBlockEntity display) extractDisplay(display, blockState, state);
        } catch (RuntimeException ignored) {
            state.parts.clear();
            state.itemStates.clear();
        }
    }

    /**
     * Rotates about the vertical axis through the block centre by -90 degrees per turn, e.g. turns
     * 1 gives -90 degrees, so model-space offsets follow the block's facing.
     */
    private static Matrix4f facing(BlockState state) {
        return new Matrix4f().translate(0.5f, 0, 0.5f)
                .rotateY((float) Math.toRadians(-90.0 * FurnitureBlock.turns(state))).translate(-0.5f, 0, -0.5f);
    }

    /**
     * Storage parts are baked by B7Bake, which is given this renderer and the render state to
     * fill.
     */
    private void extractParts(StorageBlockEntity storage, BlockState state, State render) {
        de.ixvenia.dtcfurniture.client.B7Bake.extractParts(this, storage, state, render);
    }

    /** A part's transform in model space for the given open portion. */
    public static Matrix4f partTransform(PartSpec part, float portion) {
        // Pure delegation to PartSpec.motion, exposed publicly so other code can compute the same
        // pose for a part at a given open portion.
        return part.motion(portion);
    }

    private void extractFan(DeviceBlockEntity device, BlockState state, State render, float partialTicks) {
        // The spin angle comes from the level's game time, so with no level or a stopped fan no
        // blades are added.
        if (!device.fanSpinning() || device.getLevel() == null) return;
        BlockSpec spec = device.spec();
        // A spec without a blades model passes null to PartModels.get; a null result skips the fan
        // entirely.
        BlockStateModelPart blades = PartModels.get(spec.blades == null ? null : Identifier.parse(spec.blades));
        if (blades == null) return;
        Direction facing = state.getValue(BlockStateProperties.FACING);
        // Tilt the blades' axis towards the facing, then spin them about it.
        int rx = facing == Direction.UP ? 0 : facing == Direction.DOWN ? 180
                : facing == Direction.NORTH || facing == Direction.EAST ? 90 : 270;
        // The tilt is 0 for UP, 180 for DOWN, 90 for NORTH and EAST and 270 for SOUTH and WEST,
        // and only EAST and WEST add a 90 degree turn about Y.
        int ry = facing == Direction.EAST || facing == Direction.WEST ? 90 : 0;
        // 14 degrees per tick, e.g. game time 100 with partialTicks 0.5 gives 100.5 * 14 = 1407
        // degrees; wrapping the time at 360 ticks jumps by 5040 degrees, exactly 14 full turns, so
        // the wrap is invisible.
        float rotation = ((device.getLevel().getGameTime() % 360) + partialTicks) * 14.0f;
        // JOML multiplies on the right, so vertices get the spin about the vertical centre line
        // first and the tilt about the block centre afterwards.
        Matrix4f matrix = new Matrix4f()
                .translate(0.5f, 0.5f, 0.5f).rotateY((float) Math.toRadians(-ry)).rotateX((float) Math.toRadians(-rx))
                .translate(-0.5f, -0.5f, -0.5f)
                .translate(0.5f, 0, 0.5f).rotateY((float) Math.toRadians(rotation))
                .translate(-0.5f, 0, -0.5f);
        render.parts.add(blades);
        render.transforms.add(matrix);
    }

    private void extractFood(CookerBlockEntity cooker, BlockState state, State render) {
        var food = cooker.food();
        // The count includes empty slots, so the layout is chosen by slot count and empty slots
        // leave gaps rather than shifting the others.
        int count = food.size();
        for (int i = 0; i < count; i++) {
            ItemStack stack = food.get(i);
            if (stack.isEmpty()) continue;
            ItemStackRenderState itemState = new ItemStackRenderState();
            // The seed is the packed block position truncated to int plus the slot index, so each
            // slot gets its own seed.
            items.updateForTopItem(itemState, stack, ItemDisplayContext.FIXED, cooker.getLevel(), null,
                    (int) cooker.getBlockPos().asLong() + i);
            // One item centred, two side by side, more on a 2x2 grid.
            float x = count == 1 ? 0.5f : ((i % 2 == 0) ? 0.36f : 0.64f);
            // With three or four slots, slot 0 sits at (0.36, 0.36), slot 1 at (0.64, 0.36), slot
            // 2 at (0.36, 0.64) and slot 3 at (0.64, 0.64).
            float z = count <= 2 ? 0.5f : ((i < 2) ? 0.36f : 0.64f);
            // Toaster slices sit in a row from front to back.
            if ("toaster".equals(cooker.spec().kind)) {
                x = 0.5f;
                z = (i == 0) ? 0.41f : 0.59f;
            }
            // cookY is in sixteenths of a block; the extra 0.01 lifts the item just above the
            // cooking surface.
            Matrix4f matrix = facing(state).translate(x, cooker.spec().cookY / 16f + 0.01f, z);
            if ("toaster".equals(cooker.spec().kind)) {
                matrix.scale(0.3f); // upright slices
            } else {
                // Other cookers lay the item flat by tipping it 90 degrees about X.
                matrix.rotateX((float) Math.toRadians(90)).scale(0.32f);
            }
            render.itemStates.add(itemState);
            render.itemTransforms.add(matrix);
        }
    }

    private void extractDisplay(DisplayBlockEntity display, BlockState state, State render) {
        ItemStack stack = display.item();
        // An empty display adds nothing, leaving the item lists empty.
        if (stack.isEmpty()) return;
        ItemStackRenderState itemState = new ItemStackRenderState();
        items.updateForTopItem(itemState, stack, ItemDisplayContext.FIXED, display.getLevel(), null,
                (int) display.getBlockPos().asLong());
        // Assumes the block is a FurnitureBlock; displayY is in sixteenths, raised by 0.01 like
        // the cooker food.
        float y = ((FurnitureBlock) state.getBlock()).spec().displayY / 16f + 0.01f;
        Matrix4f matrix = facing(state).translate(0.5f, y, 0.5f)
                .rotateX((float) Math.toRadians(90)).scale(0.45f);
        render.itemStates.add(itemState);
        render.itemTransforms.add(matrix);
    }

    @Override
    public void submit(State render, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        try {
            // parts and transforms are parallel lists, as are itemStates and itemTransforms: index
            // i of one pairs with index i of the other.
            for (int i = 0; i < render.parts.size(); i++) {
                // The pop sits in finally so the shared pose stack stays balanced even when a
                // submission throws.
                poseStack.pushPose();
                try {
                    poseStack.mulPose(render.transforms.get(i));
                    collector.submitBlockModel(poseStack, Sheets.cutoutBlockItemSheet(),
                            List.of(render.parts.get(i)), NO_TINT, render.lightCoords, OverlayTexture.NO_OVERLAY, 0);
                } finally {
                    poseStack.popPose();
                }
            }
            for (int i = 0; i < render.itemStates.size(); i++) {
                poseStack.pushPose();
                try {
                    poseStack.mulPose(render.itemTransforms.get(i));
                    render.itemStates.get(i).submit(poseStack, collector, render.lightCoords, OverlayTexture.NO_OVERLAY, 0);
                } finally {
                    poseStack.popPose();
                }
            }
        } catch (RuntimeException ignored) {
            // See extractRenderState: a failure skips this block entity for the frame.
        }
    }

    @Override
    public AABB getRenderBoundingBox(T blockEntity) {
        // The box grows one block on every side, a 3x3x3 region, so parts drawn beyond the block
        // cell are still inside the box.
        return new AABB(blockEntity.getBlockPos()).inflate(1.0);
    }

    @Override
    public int getViewDistance() {
        // Distance in blocks within which these renderers are drawn.
        return 48;
    }

    static boolean unused(BlockModelRenderState state) {
        return state == null;
    }

    /**
     * Per-frame render state holding the extracted parts and item states with their matrices, in
     * block-local space.
     */
    public static final class State extends BlockEntityRenderState {
        final List<BlockStateModelPart> parts = new ArrayList<>();
        final List<Matrix4f> transforms = new ArrayList<>();
        final List<ItemStackRenderState> itemStates = new ArrayList<>();
        final List<Matrix4f> itemTransforms = new ArrayList<>();
    }
}
