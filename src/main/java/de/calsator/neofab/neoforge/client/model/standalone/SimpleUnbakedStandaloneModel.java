package de.calsator.neofab.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

/** A standalone model still to be baked: the id of the model file it is read from. */
public final class SimpleUnbakedStandaloneModel<T> {
    private final Identifier model;

    private SimpleUnbakedStandaloneModel(Identifier model) {
        this.model = model;
    }

    /** The model file with the given id, baked into a single model part. */
    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(model);
    }

    /** The id of the model file. */
    public Identifier model() {
        return model;
    }
}
