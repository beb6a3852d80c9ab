/*
 * Produces a block model part whose quads are pushed once through a model matrix, so the moved
 * geometry needs no transform at draw time. von gathers the source part's quads for every cull
 * face and rewrites their positions, normals, face direction and material. It also records the OR
 * of the quads' material flags. All results are served as unculled quads, and ambient occlusion is
 * off for the part.
 */
package de.calsator.deko.bake;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.model.quad.BakedNormals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.util.TriState;

import org.joml.Matrix3f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Ein Teil, dessen Quads zur Bake-Zeit durch eine Modell-Matrix transformiert wurden; entsteht nur
 *  über {@link #von}. */
final class Verschoben implements BlockStateModelPart {
    /**
     * Cached once, because Direction.values() returns a new array on every call.
     */
    private static final Direction[] RICHTUNGEN = Direction.values();
    private final List<BakedQuad> quads;
    private final Material.Baked particle;
    private final int flags;

    private Verschoben(List<BakedQuad> quads, Material.Baked particle, int flags) {
        this.quads = quads;
        this.particle = particle;
        this.flags = flags;
    }

    /** Alle Quads des Teils durch die Modell-Matrix schicken und die Fläche neu bestimmen.
     *  straight ⇒ Quads in die transluzente Lage und auf den transluzenten Item-Atlas. */
    static Verschoben von(BlockStateModelPart part, Matrix4fc modell, boolean straight) {
        List<BakedQuad> quads = new ArrayList<>();
        // Normal matrix of the model matrix, used for per-vertex normals so that scaling does not
        // skew them.
        Matrix3f normale = modell.normal(new Matrix3f());
        int flags = 0;
        // Index -1 stands for the null cull face, so unculled quads are collected together with
        // the quads of all six directions.
        for (int i = -1; i < RICHTUNGEN.length; i++) {
            Direction cull = i < 0 ? null : RICHTUNGEN[i];
            for (BakedQuad quad : part.getQuads(cull)) {
                BakedQuad gedreht = quad(quad, modell, normale, straight);
                quads.add(gedreht);
                flags |= gedreht.materialInfo().flags();
            }
        }
        // After the transform the original cull faces no longer fit, so every quad goes into the
        // single list served by getQuads(null).
        return new Verschoben(List.copyOf(quads), part.particleMaterial(), flags);
    }

    private static BakedQuad quad(BakedQuad quad, Matrix4fc modell, Matrix3f normale, boolean straight) {
        Vector3f p0 = modell.transformPosition(new Vector3f(quad.position0()));
        Vector3f p1 = modell.transformPosition(new Vector3f(quad.position1()));
        Vector3f p2 = modell.transformPosition(new Vector3f(quad.position2()));
        Vector3f p3 = modell.transformPosition(new Vector3f(quad.position3()));

        BakedNormals alte = Bruecke.bakedNormals(quad);
        // The face normal comes from the moved corners, not from the stored normals.
        int flaeche = BakedNormals.computeQuadNormal(p0, p1, p2, p3);
        BakedNormals normals;
        // Without stored normals every corner gets the face normal. Otherwise each specified
        // corner normal is turned by the normal matrix and renormalized, and unspecified corners
        // fall back to the face normal.
        if (alte == null || alte == BakedNormals.UNSPECIFIED) {
            normals = BakedNormals.of(flaeche);
        } else {
            int[] neue = new int[4];
            for (int i = 0; i < 4; i++) {
                int alt = alte.normal(i);
                neue[i] = BakedNormals.isUnspecified(alt)
                        ? flaeche
                        : BakedNormals.pack(normale.transform(BakedNormals.unpack(alt, new Vector3f())).normalize());
            }
            normals = BakedNormals.of(neue[0], neue[1], neue[2], neue[3]);
        }

        Vector3f n = BakedNormals.unpack(flaeche, new Vector3f());
        // The quad's direction is the axis nearest the new face normal; for example, (0.1, 0.9, 0)
        // gives UP.
        Direction richtung = Direction.getApproximateNearest(n.x, n.y, n.z);

        BakedQuad.MaterialInfo mi = quad.materialInfo();
        // straight forces the translucent chunk layer and the translucent block item sheet;
        // otherwise both come from the source quad. The sixth field is always set to -1.
        ChunkSectionLayer render = straight ? ChunkSectionLayer.TRANSLUCENT : mi.layer();
        BakedQuad.MaterialInfo neueInfo = new BakedQuad.MaterialInfo(
                mi.sprite(), render, straight ? Sheets.translucentBlockItemSheet() : mi.itemRenderType(),
                mi.itemGlintRenderType(), mi.itemGlintSpecialRenderType(), -1, mi.shadeDirectionOverride(),
                mi.lightEmission());

        return new BakedQuad(p0, p1, p2, p3,
                quad.packedUV0(), quad.packedUV1(), quad.packedUV2(), quad.packedUV3(),
                richtung, neueInfo, normals, Bruecke.bakedColors(quad));
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable Direction cull) {
        // Directional queries always get an empty list, because all quads were merged into the
        // unculled list.
        return cull == null ? quads : List.of();
    }

    @Override
    public boolean useAmbientOcclusion() {
        return false;
    }

    public TriState ambientOcclusion() {
        return TriState.FALSE;
    }

    @Override
    public Material.Baked particleMaterial() {
        return particle;
    }

    @Override
    public int materialFlags() {
        return flags;
    }
}
