package de.calsator.deko.kollision.mixin;

import de.calsator.deko.kollision.SeitlicheFormen;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In Lithiums {@code ChunkAwareBlockCollisionSweeper} z&auml;hlen Randzellen
 * ({@code distance >= 2}) nur f&uuml;r Bl&ouml;cke, deren Form seitlich
 * &uuml;ber den Rand ragt ({@link SeitlicheFormen#zaehlt}). Pseudo-Mixin mit
 * require=0, ohne Lithium wirkungslos.
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.lithium.common.entity.movement.ChunkAwareBlockCollisionSweeper")
public abstract class LithiumKollisionMixin {

    /**
     * Only edge cells (distance >= 2) are overridden. For smaller distances Lithium's own check
     * runs. With require = 0, a missing method is skipped.
     */
    @Inject(method = "canInteractWithBlock", at = @At("HEAD"), cancellable = true, require = 0)
    private static void b7$ecken(BlockState state, int distance, CallbackInfoReturnable<Boolean> cir) {
        if (distance >= 2) {
            cir.setReturnValue(SeitlicheFormen.zaehlt(state));
        }
    }
}
