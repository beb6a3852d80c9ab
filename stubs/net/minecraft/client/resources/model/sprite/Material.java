package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's texture reference: a texture on an atlas. */
public record Material(Identifier atlasLocation, Identifier texture) {
    /** Stand-in for the material once its atlas is stitched. */
    public record Baked(Material material) {
    }
}
