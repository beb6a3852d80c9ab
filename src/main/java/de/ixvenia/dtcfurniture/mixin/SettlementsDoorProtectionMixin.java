/*
 * Replaces the settlement door protection check for garage doors: every cell the door covers is
 * tested, and the answer is true only when the player may act on all of them. Each garage check
 * increments `GarageDoorBlock.PROTECTION_CHECKS`. Other block states leave the callback untouched,
 * and the original method runs.
 */
package de.ixvenia.dtcfurniture.mixin;

import de.ixvenia.dtcfurniture.macaw.GarageDoorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every cell of a multi-cell garage door must be usable by the player, or the
 * whole opening counts as protected. Other blocks fall through to
 * {@code DoorInteractionService.mayUseAllProtectedPositions} untouched.
 */
@Pseudo
@Mixin(targets = "de.sevendaystocraft.settlements.runtime.interaction.DoorInteractionService", remap = false)
public abstract class SettlementsDoorProtectionMixin {
    /**
     * Runs at the head of the target method; with `require = 0`, nothing fails if that method
     * cannot be found.
     */
    @Inject(method = "mayUseAllProtectedPositions", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void dtcFurniture$garageCells(
            ServerPlayer player,
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (state.getBlock() instanceof GarageDoorBlock) {
            GarageDoorBlock.PROTECTION_CHECKS.incrementAndGet();
            for (BlockPos cell : GarageDoorBlock.cells(level, pos, state)) {
                // A cell fails if it is unloaded, outside the world border, not interactable for
                // the player, or restricted under the player's current game mode. The first
                // failing cell returns false and stops the loop.
                if (!level.isLoaded(cell)
                        || !level.getWorldBorder().isWithinBounds(cell)
                        || !level.mayInteract(player, cell)
                        || player.blockActionRestricted(level, cell, player.gameMode.getGameModeForPlayer())) {
                    cir.setReturnValue(false);
                    return;
                }
            }
            // Reached only when every cell passed, which includes the case where `cells` yields no
            // positions at all.
            cir.setReturnValue(true);
        }
    }
}
