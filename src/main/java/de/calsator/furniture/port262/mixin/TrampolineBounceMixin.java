/*
 * Makes trampoline blocks bounce by hooking Entity's movement restitution after collisions. The
 * head hook records the vertical velocity before the method body runs. The tail hook uses that
 * recorded value to set a new upward velocity. The two hooks share the field on each entity, and
 * the head must run before the tail.
 */
package de.calsator.furniture.port262.mixin;

import de.ixvenia.dtcfurniture.block.TrampolineBlock;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class TrampolineBounceMixin {
    @Unique private double b7$incomingFallSpeed;

    @Inject(method = "restituteMovementAfterCollisions(Lnet/minecraft/world/level/block/state/BlockState;ZZLnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"))
    private void b7$captureFall(BlockState state, boolean verticalCollision, boolean horizontalCollision, Vec3 verticalCollisionBelowPos, CallbackInfo callback) {
        b7$incomingFallSpeed = ((Entity) (Object) this).getDeltaMovement().y;
    }

    @Inject(method = "restituteMovementAfterCollisions(Lnet/minecraft/world/level/block/state/BlockState;ZZLnet/minecraft/world/phys/Vec3;)V", at = @At("TAIL"))
    private void b7$restoreTrampolineImpulse(BlockState state, boolean verticalCollision, boolean horizontalCollision, Vec3 verticalCollisionBelowPos, CallbackInfo callback) {
        Entity entity = (Entity) (Object) this;
        // The bounce happens only on a trampoline block, with a collision below, without bounce
        // suppression, and after a downward fall.
        if (!(state.getBlock() instanceof TrampolineBlock) || !entity.verticalCollisionBelow || entity.isSuppressingBounce() || !(b7$incomingFallSpeed < 0)) return;
        Vec3 velocity = entity.getDeltaMovement();
        double restitution = entity instanceof LivingEntity ? 0.92 : 0.70;
        // Example: a living entity falling at -1.0 gets 1.0 * 0.92 + 0.15 = 1.07. A fall at -2.0
        // would give 1.99, capped at 1.4. Non-living entities use 0.70.
        entity.setDeltaMovement(velocity.x, Math.min(1.4, -b7$incomingFallSpeed * restitution + 0.15), velocity.z);
    }
}
