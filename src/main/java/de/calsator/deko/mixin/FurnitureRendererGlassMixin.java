/*
 * Wraps FurnitureRenderer.extractRenderState so GlassClient knows which block state is being
 * rendered. GlassClient.begin runs at method start and end runs at return. In between, every
 * PartModels.get lookup first asks GlassClient.brokenPart for a replacement model, and falls back
 * to the normal model when that returns null. All three hooks use require = 0, so if the
 * descriptor no longer matches, none of them applies and rendering is unchanged.
 */
package de.calsator.deko.mixin;

import de.calsator.deko.hit.GlassClient;
import de.ixvenia.dtcdecor.client.FurnitureRenderer;
import de.ixvenia.dtcdecor.client.PartModels;
import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * b7 Deko: beim Rendern werden Teil-Modelle gebrochener Glas-Teile durch ihre Bruch-Modelle ersetzt.
 *
 * <p><b>require=0:</b> fehlt die Renderer-Methode, bleibt das Rendern unveraendert.
 */
@Mixin(FurnitureRenderer.class)
public abstract class FurnitureRendererGlassMixin {

    /**
     * The full descriptor pins this exact overload; a change to its parameter list makes all three
     * hooks stop matching without an error.
     */
    private static final String EXTRACT = "extractRenderState(Lde/ixvenia/dtcdecor/furniture/FurnitureBlockEntity;"
            + "Lde/ixvenia/dtcdecor/client/FurnitureRenderer$State;FLnet/minecraft/world/phys/Vec3;"
            + "Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V";

    @Inject(method = EXTRACT, at = @At("HEAD"), require = 0)
    private void b7Deko$glassBegin(FurnitureBlockEntity be, FurnitureRenderer.State state, float partialTicks,
            Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay overlay, CallbackInfo ci) {
        GlassClient.begin(be.getBlockState());
    }

    @Inject(method = EXTRACT, at = @At("RETURN"), require = 0)
    private void b7Deko$glassEnd(FurnitureBlockEntity be, FurnitureRenderer.State state, float partialTicks,
            Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay overlay, CallbackInfo ci) {
        GlassClient.end();
    }

    @Redirect(method = EXTRACT, at = @At(value = "INVOKE",
            target = "Lde/ixvenia/dtcdecor/client/PartModels;get(Lnet/minecraft/resources/Identifier;)"
                    + "Lnet/minecraft/client/renderer/block/dispatch/BlockStateModelPart;"),
            require = 0)
    private BlockStateModelPart b7Deko$glassPart(Identifier location) {
        // A null answer means there is no broken replacement for this location, so the regular
        // part model is used.
        BlockStateModelPart broken = GlassClient.brokenPart(location);
        return broken != null ? broken : PartModels.get(location);
    }
}
