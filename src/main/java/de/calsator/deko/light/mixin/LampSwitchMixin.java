package de.calsator.deko.light.mixin;

import de.calsator.deko.light.LampGrid;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Erweitert {@code LampSwitch.litSwitchable0(Block)} von B7_POWER: liefert das Original false,
 * gelten Lampen aus {@link LampGrid#isGridLamp} trotzdem als schaltbar.
 * Ohne B7_POWER inaktiv (require = 0).
 */
@Pseudo
@Mixin(targets = "de.ixvenia.b7power.grid.LampSwitch", remap = false)
public abstract class LampSwitchMixin {
    /**
     * Injecting at RETURN keeps the original result and only widens it. require = 0 lets loading
     * go on when the target method is absent.
     */
    @Inject(method = "litSwitchable0", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void b7deko$lampFamily(Block b, CallbackInfoReturnable<Boolean> cir) {
        // A true from the original is never turned to false. Only a false is overridden, and only
        // for grid lamps.
        if (!cir.getReturnValueZ() && LampGrid.isGridLamp(b)) {
            cir.setReturnValue(true);
        }
    }
}
