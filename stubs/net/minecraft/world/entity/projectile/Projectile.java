package net.minecraft.world.entity.projectile;

import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.ProjectileImpactEvent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's projectile: a small entity in flight, shot by its owner. */
public abstract class Projectile extends Entity {
    private @Nullable Entity owner;

    protected Projectile(Level level) {
        super(level, 0.25f, 0.25f);
    }

    /** Who shot it, if anyone. */
    public @Nullable Entity getOwner() {
        return owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    /**
     * The projectile meets what it hit: the impact event is posted, then a hit block is told
     * (on the server) and the projectile is gone.
     */
    public void hit(HitResult hit) {
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit));
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK && !level().isClientSide()) {
            level().getBlockState(blockHit.getBlockPos()).onProjectileHit(level(), level().getBlockState(blockHit.getBlockPos()), blockHit, this);
        }
        discard();
    }
}
