/*
 * Before SpriteLoader.stitch runs, replaces its first int parameter, the mip level, with whatever
 * BlockAtlasMipCap.cap returns for this loader's atlas location.
 */
package de.calsator.deko.mixin;

import de.calsator.deko.gfx.BlockAtlasMipCap;

import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Kappt das erste int-Argument (mipLevel) von SpriteLoader.stitch ueber {@link BlockAtlasMipCap}.
 */
@Mixin(SpriteLoader.class)
public abstract class SpriteLoaderMipCapMixin {

    /**
     * The atlas location is shadowed so the cap can tell which atlas is being stitched.
     */
    @Shadow
    @Final
    private Identifier location;

    /**
     * argsOnly with ordinal 0 targets only the first int parameter of stitch.
     */
    @ModifyVariable(method = "stitch", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int b7deko$capBlockAtlasMip(int mipLevel) {
        return BlockAtlasMipCap.cap(location, mipLevel);
    }

}
