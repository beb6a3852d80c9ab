package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's baked model part as plain data: the model it was baked from, by name,
 * and its quads, none culled by a face. No art is read: a block's part is the faces of its shape's
 * boxes, a model loaded on its own has no quads.
 */
public record SimpleModelWrapper(String name, List<BakedQuad> quads) implements BlockStateModelPart {
    private static final Identifier BLOCK_ATLAS = Identifier.parse("minecraft:textures/atlas/blocks.png");

    /** The part with the six faces of each box (in block units). */
    public static SimpleModelWrapper ofBoxes(String name, List<AABB> boxes) {
        List<BakedQuad> quads = new ArrayList<>();
        BakedQuad.MaterialInfo material = new BakedQuad.MaterialInfo(new Material.Baked(new Material(BLOCK_ATLAS, Identifier.parse(name.replaceAll("[^a-z0-9_:/.-]", "_")))),
                ChunkSectionLayer.CUTOUT, new RenderType("cutout_block_item_sheet"), null, null, -1, null, 0);
        for (AABB box : boxes) {
            for (Direction face : Direction.values()) {
                float[] lo = {(float) box.minX, (float) box.minY, (float) box.minZ};
                float[] hi = {(float) box.maxX, (float) box.maxY, (float) box.maxZ};
                int axis = face.getAxis().ordinal();
                Vector3f[] corners = new Vector3f[4];
                int u = (axis + 1) % 3, v = (axis + 2) % 3;
                for (int i = 0; i < 4; i++) {
                    float[] p = new float[3];
                    p[axis] = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? hi[axis] : lo[axis];
                    p[u] = (i == 1 || i == 2) ? hi[u] : lo[u];
                    p[v] = (i >= 2) ? hi[v] : lo[v];
                    corners[i] = new Vector3f(p[0], p[1], p[2]);
                }
                quads.add(new BakedQuad(corners[0], corners[1], corners[2], corners[3], 0L, 0L, 0L, 0L, face, material));
            }
        }
        return new SimpleModelWrapper(name, List.copyOf(quads));
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable Direction cullFace) {
        return cullFace == null ? quads : List.of();
    }

    @Override
    public boolean useAmbientOcclusion() {
        return true;
    }

    @Override
    public Material.Baked particleMaterial() {
        return quads.isEmpty() ? new Material.Baked(new Material(BLOCK_ATLAS, Identifier.parse("minecraft:missingno"))) : quads.getFirst().materialInfo().sprite();
    }

    @Override
    public int materialFlags() {
        return 0;
    }
}
