package de.ixvenia.dtcfurniture.mixin;

import de.ixvenia.dtcfurniture.migration.MacawSuccession;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Translate legacy Macaw's block states in a saved chunk's section palettes before the chunk
 * is read.
 */
@Mixin(SerializableChunkData.class)
public abstract class SerializableChunkDataMixin {
    @Inject(method = "parse", at = @At("HEAD"))
    private static void dtcFurniture$macawChunk(CompoundTag chunkData, CallbackInfoReturnable<SerializableChunkData> cir) {
        MacawSuccession.fixChunk(chunkData);
    }
}
