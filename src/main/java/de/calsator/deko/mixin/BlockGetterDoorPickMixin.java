/*
 * Hooks the return of BlockGetter.clip so every raycast result passes through
 * BunkerDoorPick.refine, together with the block mode and collision context read from the
 * ClipContext through ClipContextAccessor. The original result is replaced only when refine
 * returns a different object.
 */
package de.calsator.deko.mixin;

import de.calsator.deko.bunker.BunkerDoorPick;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raycast-Nachbesserung fuer Bunkertueren: das Ergebnis von clip wird an
 * {@link BunkerDoorPick#refine} weitergereicht und bei Abweichung ersetzt.
 */
@Mixin(value = BlockGetter.class, priority = 1500)
public interface BlockGetterDoorPickMixin {

    @Inject(
            method = "clip",
            at = @At("RETURN"), cancellable = true)
    private void b7Deko$bunkerDoorOverhang(ClipContext context, CallbackInfoReturnable<BlockHitResult> cir) {
        BlockGetter self = (BlockGetter) this;
        ClipContextAccessor accessor = (ClipContextAccessor) context;
        BlockHitResult hit = cir.getReturnValue();
        BlockHitResult refined = BunkerDoorPick.refine(self, context, accessor.b7Deko$block(),
                accessor.b7Deko$collisionContext(), hit);
        // This is a reference comparison: returning the same hit object keeps the original result,
        // while any other object, even an equal one, replaces it.
        if (refined != hit) {
            cir.setReturnValue(refined);
        }
    }
}
