package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's collector of what a frame draws. */
public interface SubmitNodeCollector {
    void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor);

    /** Geometry that the caller builds itself, vertex by vertex, when the frame is drawn. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    /** Submits self-built geometry of one render type; nothing is drawn, so by default it is dropped. */
    default void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    /** Submits parts of block models at the pose; nothing is drawn, so by default they are dropped. */
    default void submitBlockModel(PoseStack poseStack, RenderType renderType, List<BlockStateModelPart> parts, int[] tints,
            int lightCoords, int overlayCoords, int outlineColor) {
    }

    /**
     * Submits an entity-style model in the render state's pose; the model sets up its animation
     * from the state when the frame is drawn. Nothing is drawn, so by default it is dropped.
     */
    default <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
            int overlayCoords, int tintColor, @Nullable TextureAtlasSprite sprite, int outlineColor) {
    }

    /** Submits the cracks of a block being broken over a model; by default they are dropped. */
    default <S> void submitCrumblingOverlay(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
            int lightCoords, int overlayCoords, int tintColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
    }

    /** Submits an item at the pose; by default it is dropped. */
    default void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, ItemStack stack, int lightCoords) {
    }
}
