package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's part of a block model: its quads, by the face that culls them (null: never culled). */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction cullFace);

    boolean useAmbientOcclusion();

    Material.Baked particleMaterial();

    /** The material flags of the part's quads, combined. */
    int materialFlags();
}
