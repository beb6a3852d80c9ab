/*
 * Hooks the start of BlockBehaviour.affectNeighborsAfterRemoval and passes each call's state,
 * level, position and flag unchanged to FrachtKisten.entfernt, which drops non-crates itself.
 */
package de.calsator.deko.fracht.mixin;

import de.calsator.deko.fracht.FrachtKisten;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Meldet jeden entfernten Block an {@link FrachtKisten}; {@code require = 0}
 * laesst das Spiel weiterlaufen, falls das Ziel fehlt.
 */
@Mixin(BlockBehaviour.class)
public abstract class FrachtEntferntMixin {

    /**
     * At HEAD and never cancelled, so the original method body always runs afterwards.
     */
    @Inject(method = "affectNeighborsAfterRemoval", at = @At("HEAD"), require = 0)
    private void b7fracht$entfernt(final BlockState state, final ServerLevel level,
                                   final BlockPos pos, final boolean position,
                                   final CallbackInfo ci) {
        FrachtKisten.entfernt(state, level, pos, position);
    }
}
