package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

/** Stand-in for Minecraft's builder of a model part's boxes; texture offsets and face sets only matter for drawing. */
public final class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();

    private CubeListBuilder() {}

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /** Where the following boxes take their texture from. */
    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    /** A box at the corner with the size, in pixels, showing the given faces. */
    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, Set<Direction> faces) {
        cubes.add(new ModelPart.Cube(x, y, z, width, height, depth));
        return this;
    }

    List<ModelPart.Cube> cubes() {
        return cubes;
    }
}
