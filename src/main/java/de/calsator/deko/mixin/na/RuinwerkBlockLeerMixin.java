package de.calsator.deko.mixin.na;

import de.calsator.deko.na.RuinLeer;
import de.ixvenia.dtcruinwerk.Catalog;
import de.ixvenia.dtcruinwerk.RuinwerkBlock;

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
 * Läuft nach dem Original (TAIL) und hängt für nicht bewegliche
 * b7_ruins-Container mit mindestens zwei Stufen laut {@link RuinLeer}
 * die Property {@code leer} (0 … n-1) an. Alle anderen Blöcke bleiben
 * unverändert.
 */
@Mixin(RuinwerkBlock.class)
public abstract class RuinwerkBlockLeerMixin {

    @Shadow @Final private static ThreadLocal<Catalog.Entry> STAGED;

    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    private void b7Deko$leerProperty(StateDefinition.Builder<Block, BlockState> builder, CallbackInfo ci) {
        Catalog.Entry entry = STAGED.get();
        // If no entry is staged, or the block is a moving one, the definition stays as the
        // original built it.
        if (entry == null || entry.moving()) return;
        int leer = RuinLeer.values(entry.id());
        // values() returns 0 for unlisted ids and only stores counts from 2 to 16, so this test
        // skips unlisted blocks. For example, 4 adds leer 0…3.
        if (leer >= 2) builder.add(RuinLeer.property(leer));
    }
}
