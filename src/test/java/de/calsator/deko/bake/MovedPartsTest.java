/*
 * Builds one north-facing quad by hand, turns it a quarter turn about Y with Verschoben.von, and
 * checks the rebaked quad's face direction, its per-vertex normals and its colour array.
 */
package de.calsator.deko.bake;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.model.quad.BakedNormals;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** A moved part's quads are baked anew: their normals turn with the part, and their colours stay. */
class MovedPartsTest {
    @Test
    void aTurnedQuadCarriesTurnedNormalsAndKeepsItsColours() {
        // Takes the material info of a unit-box quad so the hand-built quad carries a valid
        // material; only the first quad's material is read.
        BakedQuad.MaterialInfo material = SimpleModelWrapper.ofBoxes("b7_decor:block/x", List.of(new AABB(0, 0, 0, 1, 1, 1))).quads().get(0).materialInfo();
        // A distinct colour for each vertex, so a dropped or reordered colour fails the array
        // comparison.
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF808080};
        // A quad facing north, whose first vertex alone has a normal of its own, pointing up.
        BakedQuad north = new BakedQuad(new Vector3f(0, 0, 0), new Vector3f(0, 1, 0), new Vector3f(1, 1, 0), new Vector3f(1, 0, 0), 0L, 0L, 0L, 0L,
                Direction.NORTH, material, BakedNormals.of(BakedNormals.pack(new Vector3f(0, 1, 0)), 0, 0, 0), colours);
        // rotateY by π/2 maps the north normal (0, 0, -1) to x' = z·sin = -1, z' = z·cos = 0, that
        // is (-1, 0, 0), which is west; getQuads(null) reads the quads that have no cull face.
        BakedQuad turned = Verschoben.von(new SimpleModelWrapper("b7_decor:block/x", List.of(north)), new Matrix4f().rotateY((float) Math.PI / 2), false)
                .getQuads(null).get(0);
        assertEquals(Direction.WEST, turned.direction());
        BakedNormals normals = Bruecke.bakedNormals(turned);
        // The up vector lies on the rotation axis, so turning it leaves its packed value
        // unchanged.
        assertEquals(BakedNormals.pack(new Vector3f(0, 1, 0)), normals.normal(0), "the vertex's own normal, turned");
        // Vertices 1 to 3 were given 0 and so have no normal of their own; after the bake they
        // carry the turned face normal, west's (-1, 0, 0).
        for (int vertex = 1; vertex < 4; vertex++) assertEquals(BakedNormals.pack(new Vector3f(-1, 0, 0)), normals.normal(vertex), "the face normal");
        assertArrayEquals(colours, Bruecke.bakedColors(turned));
    }
}
