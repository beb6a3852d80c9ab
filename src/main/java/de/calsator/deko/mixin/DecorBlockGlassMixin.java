/*
 * Extends DecorBlock for specs whose id is in GlassProps.ids(). Such blocks get the
 * GlassProps.INTACT property, and their light level drops to 0 whenever GlassProps.broken reports
 * the state as broken. The state-definition hook finds the spec through DecorBlock's PENDING
 * thread-local, and adds nothing when it holds null. Both hooks check the same id set, so the
 * light rule only applies to blocks that also carry the property.
 */
package de.calsator.deko.mixin;

import de.calsator.deko.hit.GlassProps;
import de.ixvenia.dtcdecor.block.DecorBlock;
import de.ixvenia.dtcdecor.spec.BlockSpec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * b7 Deko: Glas-Bloecke bekommen die Intakt-Property, und gebrochenes Glas leuchtet nicht.
 */
@Mixin(DecorBlock.class)
public abstract class DecorBlockGlassMixin {

    @Shadow @Final
    private static ThreadLocal<BlockSpec> PENDING;

    /** Haengt die Intakt-Property an die Zustandsdefinition von Glas-Specs an. */
    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    private void b7Deko$glassProperty(StateDefinition.Builder<Block, BlockState> builder, CallbackInfo ci) {
        BlockSpec spec = PENDING.get();
        if (spec != null && GlassProps.ids().contains(spec.id())) {
            builder.add(GlassProps.INTACT);
        }
    }

    /** Licht abhaengig vom Zustand: gebrochen 0, sonst das Licht des Specs. */
    @Inject(method = "create", at = @At("HEAD"))
    private static void b7Deko$glassLight(BlockSpec spec, BlockBehaviour.Properties properties,
            CallbackInfoReturnable<DecorBlock> cir) {
        // Specs with zero light keep their properties untouched. The level is copied into a local
        // first, so the lambda captures only an int.
        if (spec.light() > 0 && GlassProps.ids().contains(spec.id())) {
            int light = spec.light();
            properties.lightLevel(state -> GlassProps.broken(state) ? 0 : light);
        }
    }
}
