/*
 * Redirects `MappedRegistry.resolve` for identifiers in legacy namespaces through the registry's
 * own alias map. It also exposes that map through `LegacyIds.AliasView`, so code holding any
 * registry instance can read its aliases.
 */
package de.ixvenia.dtcfurniture.mixin;

import de.ixvenia.dtcfurniture.migration.LegacyIds;

import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets every {@link MappedRegistry} resolve keys in the known legacy
 * namespaces through their recorded rename aliases. Keys outside those
 * namespaces resolve as before.
 */
@Mixin(MappedRegistry.class)
public abstract class BaseMappedRegistryMixin implements LegacyIds.AliasView {
    /**
     * The shadow binds to the registry's existing alias table rather than a copy, so
     * `dtcFurniture$aliases` returns the same map the registry itself uses.
     */
    @Shadow
    @Final
    Map<Identifier, Identifier> aliases;

    @Override
    public Map<Identifier, Identifier> dtcFurniture$aliases() {
        return aliases;
    }

    @Inject(method = "resolve(Lnet/minecraft/resources/Identifier;)Lnet/minecraft/resources/Identifier;",
            at = @At("HEAD"), cancellable = true)
    private void dtcFurniture$resolveLegacy(Identifier id, CallbackInfoReturnable<Identifier> cir) {
        // Null ids and ids outside the legacy namespaces return without touching the callback, so
        // vanilla resolution runs unchanged.
        if (id == null || !LegacyIds.isLegacyNamespace(id.getNamespace())) {
            return;
        }
        Identifier followed = LegacyIds.follow(aliases, id);
        // When `follow` finds no alias it yields null; the callback is then left alone and vanilla
        // `resolve` still runs on the original id.
        if (followed != null) {
            cir.setReturnValue(followed);
        }
    }
}
