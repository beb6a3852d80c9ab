/*
 * Hooks block-state string parsing. When `MacawSuccession.fixStateString` rewrites the text, the
 * parse result comes from the rewritten string; otherwise vanilla parsing proceeds on the original
 * input.
 */
package de.ixvenia.dtcfurniture.mixin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.ixvenia.dtcfurniture.migration.MacawSuccession;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Translate legacy Macaw's-shaped block-state strings at parse time and parse
 * the translated string instead.
 */
@Mixin(BlockStateParser.class)
public abstract class BlockStateParserMixin {
    @Inject(method = "parseForBlock(Lnet/minecraft/core/HolderLookup;Ljava/lang/String;Z)"
            + "Lnet/minecraft/commands/arguments/blocks/BlockStateParser$BlockResult;",
            at = @At("HEAD"), cancellable = true)
    private static void dtcFurniture$macawString(
            HolderLookup<Block> blocks,
            String text,
            boolean allowNbt,
            CallbackInfoReturnable<BlockStateParser.BlockResult> cir
    ) throws CommandSyntaxException {
        // A null result means the text needs no translation, and the callback stays untouched.
        String fixed = MacawSuccession.fixStateString(text);
        if (fixed != null) {
            // The nested parse runs through this hook again, so the rewritten string must itself
            // map to null. A `CommandSyntaxException` from it propagates to the original caller as
            // if vanilla parsing had failed.
            cir.setReturnValue(BlockStateParser.parseForBlock(blocks, fixed, allowNbt));
        }
    }
}
