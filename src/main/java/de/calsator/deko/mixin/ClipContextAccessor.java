/*
 * Mixin accessor that exposes ClipContext's block and collisionContext fields as getters; any
 * ClipContext can be cast to this interface, as the clip hook does.
 */
package de.calsator.deko.mixin;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Liest Block-Modus und Kollisions-Kontext eines ClipContext. */
@Mixin(ClipContext.class)
public interface ClipContextAccessor {
    @Accessor("block")
    ClipContext.Block b7Deko$block();

    @Accessor("collisionContext")
    CollisionContext b7Deko$collisionContext();
}
