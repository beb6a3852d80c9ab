package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's block entity renderer: takes a snapshot, then submits what to draw. */
public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    /** Full sky and block light, packed as the game packs it. */
    int FULL_BRIGHT = 0xF000F0;

    S createRenderState();

    default void extractRenderState(T blockEntity, S state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderState.extractBase(blockEntity, state, breakProgress);
    }

    void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera);

    /** The box beyond which the renderer's drawing never reaches: the block itself by default. */
    default AABB getRenderBoundingBox(T blockEntity) {
        return new AABB(blockEntity.getBlockPos());
    }

    /** How far from the camera, in blocks, the renderer draws. */
    default int getViewDistance() {
        return 64;
    }

    /** Whether the renderer draws even when its block is out of view. */
    default boolean shouldRenderOffScreen() {
        return false;
    }
}
