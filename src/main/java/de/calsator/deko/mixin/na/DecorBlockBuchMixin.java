package de.calsator.deko.mixin.na;

import de.calsator.deko.na.Buecher;
import de.ixvenia.dtcdecor.block.DecorBlock;
import de.ixvenia.dtcdecor.spec.BlockSpec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Läuft nach dem Original (TAIL) und hängt für die Deko-Bücher aus
 * {@link Buecher#BOOKS} den Zustand {@code thema} und bei mehr als einer
 * Stufe {@code leer} an. Alle anderen Deko-Blöcke bleiben unverändert.
 */
@Mixin(DecorBlock.class)
public abstract class DecorBlockBuchMixin {

    @Shadow @Final private static ThreadLocal<BlockSpec> PENDING;

    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    private void b7Deko$buchProperties(StateDefinition.Builder<Block, BlockState> builder, CallbackInfo ci) {
        // A null PENDING value leaves the state definition exactly as the original method built
        // it.
        BlockSpec spec = PENDING.get();
        if (spec == null) return;
        Integer leer = Buecher.BOOKS.get(spec.id());
        if (leer == null) return;
        builder.add(Buecher.THEMA);
        // A one-stage book such as "book" gets only thema, because its leer range would be 0…0. A
        // count of 3 adds leer 0…2.
        if (leer > 1) builder.add(Buecher.leer(leer));
    }
}
