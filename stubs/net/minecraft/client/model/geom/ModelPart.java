package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/** Stand-in for Minecraft's baked model part: its boxes (nothing is drawn), its pose and named children. */
public final class ModelPart {
    /** One box: its corner and size in pixels. */
    public record Cube(float x, float y, float z, float width, float height, float depth) {}

    /** The pivot, in pixels. */
    public float x, y, z;
    /** The rotation about the pivot, in radians. */
    public float xRot, yRot, zRot;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = List.copyOf(cubes);
        this.children = Map.copyOf(children);
        this.x = pose.x();
        this.y = pose.y();
        this.z = pose.z();
        this.xRot = pose.xRot();
        this.yRot = pose.yRot();
        this.zRot = pose.zRot();
    }

    /** The child of that name; throws when there is none. */
    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }
}
