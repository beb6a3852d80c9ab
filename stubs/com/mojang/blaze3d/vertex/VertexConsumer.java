package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's receiver of vertices being drawn; each call describes the current vertex. */
public interface VertexConsumer {
    /** Starts a vertex at the position, transformed by the pose. */
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    /** The colour as ARGB. */
    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    /** The packed block and sky light. */
    VertexConsumer setLight(int packedLight);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
