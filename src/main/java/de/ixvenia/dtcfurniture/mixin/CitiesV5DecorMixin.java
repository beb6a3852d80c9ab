/*
 * Optional hook into the cities `V5Decor.resolve`. `MacawSuccession.translatePairs` may rewrite
 * the colour and field arguments, and the state is then resolved from the rewritten values through
 * the target's own `resolve`.
 */
package de.ixvenia.dtcfurniture.mixin;

import de.ixvenia.dtcfurniture.migration.MacawSuccession;

import java.util.Arrays;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rewrites Macaw's-era decor vocabulary at {@code V5Decor.resolve} before the
 * state is resolved. &#64;Pseudo and optional: does nothing when that class is
 * absent.
 */
@Pseudo
@Mixin(targets = "com.dtc.cities.city.v5.runtime.V5Decor", remap = false)
public abstract class CitiesV5DecorMixin {
    /**
     * At runtime, calls here go to the target's real private `resolve`; the `AssertionError` body
     * in this stub is not what executes.
     */
    @Shadow(remap = false)
    private static BlockState resolve(String colour, String... fields) {
        throw new AssertionError();
    }

    /**
     * `require = 0` lets the mixin apply without error when this injection point is not found.
     */
    @Inject(method = "resolve", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void dtcFurniture$macawPlacement(
            String colour,
            String[] fields,
            CallbackInfoReturnable<BlockState> cir
    ) {
        // The returned array holds the colour at index 0 and the fields after it, so {c, a, b}
        // calls resolve(c, a, b). That call re-enters this hook, so `translatePairs` must return
        // null for already translated input.
        String[] full = MacawSuccession.translatePairs(colour, fields);
        if (full != null) {
            cir.setReturnValue(resolve(full[0], Arrays.copyOfRange(full, 1, full.length)));
        }
    }
}
