package de.ixvenia.dtcfurniture.mixin;

import de.ixvenia.dtcfurniture.migration.MacawSuccession;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Translate legacy Macaw's block states in a saved chunk's section palettes before the chunk
 * is read.
 */
@Mixin(SerializableChunkData.class)
public abstract class SerializableChunkDataMixin {
    @ModifyVariable(method = "parse", at = @At("HEAD"), argsOnly = true)
    private static CompoundTag dtcFurniture$macawChunk(CompoundTag chunkData) {
        MacawSuccession.fixChunk(chunkData);
        return chunkData;
    }
}
