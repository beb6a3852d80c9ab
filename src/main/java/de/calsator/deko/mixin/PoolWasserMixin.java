package de.calsator.deko.mixin;

import de.calsator.deko.pool.PoolWasser;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pool-Wasser-Farbe per HEAD-Cancel: liefert PoolWasser eine Farbe ungleich 0, ersetzt sie
 * die Biom-Mittelung; sonst bleibt Vanilla unveraendert.
 */
@Mixin(value = BiomeColors.class, remap = false)
public abstract class PoolWasserMixin {

    /** require=0: fehlt die Methode, bleibt es bei der Vanilla-Farbe. */
    @Inject(method = "getAverageWaterColor", at = @At("HEAD"), cancellable = true, require = 0)
    private static void b7$poolGruen(BlockAndTintGetter level, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // 0 means no pool colour, so fully black cannot be returned as a pool colour and then
        // falls back to the biome blend.
        int farbe = PoolWasser.farbe(level, pos);
        if (farbe != 0) {
            cir.setReturnValue(farbe);
        }
    }
}
