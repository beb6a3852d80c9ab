package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's entity-style model: a tree of parts posed from a render state. */
public abstract class Model<S> {
    protected final ModelPart root;
    protected final Function<Identifier, RenderType> renderType;
    private final List<ModelPart> allParts;

    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
        this.allParts = new ArrayList<>();
        root.visit(allParts::add);
    }

    public final ModelPart root() {
        return root;
    }

    /** The render type of the model with the texture. */
    public final RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    /** Poses the parts for the state; this base puts every part back to its rest pose. */
    public void setupAnim(S state) {
        for (ModelPart part : allParts) part.resetPose();
    }
}
