package de.calsator.deko.kollision.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Ersetzt in Lithiums {@code ChunkAwareBlockCollisionSweeperBlockPos} die
 * Eck-Grenze 3 durch 4, damit Eckzellen nicht &uuml;bersprungen werden.
 * Pseudo-Mixin (ohne Lithium wirkungslos).
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.lithium.common.entity.movement.ChunkAwareBlockCollisionSweeperBlockPos")
public abstract class LithiumEckenBlockPosMixin {

    /**
     * Every int literal 3 in computeNext becomes 4. With require = 0, a missing class or constant
     * leaves Lithium unchanged instead of failing at load.
     */
    @ModifyConstant(method = "computeNext()Lnet/minecraft/core/BlockPos$MutableBlockPos;",
            constant = @Constant(intValue = 3), require = 0)
    private int b7$keineEcke(int index) {
        return 4;
    }
}
