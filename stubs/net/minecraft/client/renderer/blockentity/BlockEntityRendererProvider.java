package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Minecraft's factory of a block entity renderer. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /** What a renderer is made with: the font, the item models and the model layers. */
    record Context(Font font, ItemModelResolver itemModelResolver, EntityModelSet entityModelSet) {
        /** A freshly baked root part of the model layer. */
        public ModelPart bakeLayer(ModelLayerLocation location) {
            return entityModelSet.bakeLayer(location);
        }
    }
}
