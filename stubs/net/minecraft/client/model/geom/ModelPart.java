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
    /** Whether the part and its children are drawn. */
    public boolean visible = true;
    /** Whether the part's own boxes are left out (its children still drawn). */
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final PartPose initialPose;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = List.copyOf(cubes);
        this.children = java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(children));
        this.initialPose = pose;
        resetPose();
    }

    /** Puts the part back to its rest pose. */
    public void resetPose() {
        this.x = initialPose.x();
        this.y = initialPose.y();
        this.z = initialPose.z();
        this.xRot = initialPose.xRot();
        this.yRot = initialPose.yRot();
        this.zRot = initialPose.zRot();
    }

    /** The rest pose the part was baked with. */
    public PartPose getInitialPose() {
        return initialPose;
    }

    /** The named children, in the order they were defined. */
    public Map<String, ModelPart> children() {
        return children;
    }

    /** The boxes of the part itself. */
    public List<Cube> cubes() {
        return cubes;
    }

    /** Hands this part and then all its descendants to the visitor. */
    public void visit(java.util.function.Consumer<ModelPart> visitor) {
        visitor.accept(this);
        for (ModelPart child : children.values()) child.visit(visitor);
    }

    /** The child of that name; throws when there is none. */
    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }
}
