/*
 * Replaces the constant 3 with 4 in computeNext of Lithium's voxel-shape collision sweeper,
 * mirroring the block-position mixin. With require = 0, a missing target or a missing constant
 * leaves loading unaffected.
 */
package de.calsator.deko.kollision.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Wie {@link LithiumEckenBlockPosMixin}, f&uuml;r den VoxelShape-Sweeper. */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.lithium.common.entity.movement.ChunkAwareBlockCollisionSweeperVoxelShape")
public abstract class LithiumEckenVoxelShapeMixin {

    @ModifyConstant(method = "computeNext()Lnet/minecraft/world/phys/shapes/VoxelShape;",
            constant = @Constant(intValue = 3), require = 0)
    private int b7$keineEcke(int index) {
        return 4;
    }
}
