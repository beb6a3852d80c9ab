package de.ixvenia.dtcruinwerk.mixin;

import de.ixvenia.dtcruinwerk.client.PropPick;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs {@link PropPick#afterPick} after the vanilla pick, so parts sticking out of their
 * block's cell can be aimed at.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererPickMixin {

    @Inject(method = "pick(F)V", at = @At("TAIL"))
    private void b7Ruins$afterPick(float partialTick, CallbackInfo ci) {
        PropPick.afterPick(Minecraft.getInstance());
    }
}
