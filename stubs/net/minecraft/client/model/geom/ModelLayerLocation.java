package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's name of a model layer: the model and the layer within it. */
public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
