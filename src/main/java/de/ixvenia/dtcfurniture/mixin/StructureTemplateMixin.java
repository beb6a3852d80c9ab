package de.ixvenia.dtcfurniture.mixin;

import de.ixvenia.dtcfurniture.migration.MacawSuccession;

import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Translate legacy Macaw's block states and block entities in a saved structure template
 * before the template is read.
 */
@Mixin(StructureTemplate.class)
public abstract class StructureTemplateMixin {
    @Inject(method = "load", at = @At("HEAD"))
    private void dtcFurniture$macawStructure(HolderGetter<Block> blockGetter, CompoundTag tag, CallbackInfo ci) {
        MacawSuccession.fixStructure(tag);
    }
}
