/*
 * Intercepts block entity loading from saved NBT and passes each tag through
 * `MacawSuccession.fixBlockEntity`. Depending on the result, the hook cancels the load, reloads
 * from a translated tag, or lets vanilla load the original tag.
 */
package de.ixvenia.dtcfurniture.mixin;

import de.ixvenia.dtcfurniture.migration.MacawSuccession;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Translate legacy Macaw's-derived block entities at {@code BlockEntity.loadStatic};
 * entries marked for dropping load as nothing.
 */
@Mixin(BlockEntity.class)
public abstract class BlockEntityLegacyMixin {
    @Inject(method = "loadStatic", at = @At("HEAD"), cancellable = true)
    private static void dtcFurniture$macawBlockEntity(
            BlockPos pos,
            BlockState state,
            CompoundTag tag,
            HolderLookup.Provider registries,
            CallbackInfoReturnable<BlockEntity> cir
    ) {
        CompoundTag fixed = MacawSuccession.fixBlockEntity(pos, state, tag);
        // `DROP` is compared by reference, so only that exact sentinel instance cancels the load
        // with a null block entity.
        if (fixed == MacawSuccession.DROP) {
            cir.setReturnValue(null);
        } else if (fixed != null) {
            // Loading the fixed tag re-enters this hook at HEAD, so `fixBlockEntity` must return
            // null for an already translated tag or the load would recurse without end.
            cir.setReturnValue(BlockEntity.loadStatic(pos, state, fixed, registries));
        }
    }
}
