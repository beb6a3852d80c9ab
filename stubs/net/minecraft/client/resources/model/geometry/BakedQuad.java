package net.minecraft.client.resources.model.geometry;

import de.calsator.neofab.neoforge.client.model.quad.BakedNormals;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's baked quad, as plain data: four corner positions in block units, their
 * packed texture coordinates, the facing and how it is drawn, and, as the loader adds them, the
 * vertices' normals and packed ARGB colours.
 */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction, MaterialInfo materialInfo,
        BakedNormals bakedNormals, int[] bakedColors) {

    /** A quad whose vertices have no normals and are opaque white. */
    public BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
            long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction, MaterialInfo materialInfo) {
        this(position0, position1, position2, position3, packedUV0, packedUV1, packedUV2, packedUV3, direction, materialInfo,
                BakedNormals.UNSPECIFIED, new int[] {0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF});
    }

    /** The corner 0 to 3. */
    public Vector3fc position(int corner) {
        return switch (corner) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(corner);
        };
    }

    /**
     * Stand-in for how a quad is drawn: its sprite, section layer, item render types, tint index
     * (-1 for none), the facing its shading uses instead of its own (or null) and its light emission.
     */
    public record MaterialInfo(Material.Baked sprite, ChunkSectionLayer layer, RenderType itemRenderType,
            @Nullable RenderType itemGlintRenderType, @Nullable RenderType itemGlintSpecialRenderType, int tintIndex,
            @Nullable Direction shadeDirectionOverride, int lightEmission) {
        /** Flag: drawn in the translucent layer. */
        public static final int FLAG_TRANSLUCENT = 1;
        /** Flag: gives off light. */
        public static final int FLAG_EMISSIVE = 2;

        /** The material flags of the quad, as model parts combine them. */
        public int flags() {
            return (layer == ChunkSectionLayer.TRANSLUCENT ? FLAG_TRANSLUCENT : 0) | (lightEmission > 0 ? FLAG_EMISSIVE : 0);
        }
    }
}
