package de.ixvenia.b7arsenal.api.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.bus.api.ICancellableEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Stand-in for b7_arsenal's bullet events, posted on the game bus. */
public final class BulletEvents {
    private BulletEvents() {}

    /** A bullet in flight. */
    public record Bullet(@Nullable LivingEntity shooter) {}

    /**
     * A bullet hit a block. Listeners may lower the damage the block takes and switch off the
     * bullet's default effects on the block; cancelling leaves the hit to no one.
     */
    public static class HitBlock extends Event implements ICancellableEvent {
        private final Bullet bullet;
        private final BlockPos pos;
        private final BlockState state;
        /** The damage the block takes. */
        public float blockDamage;
        /** Whether the bullet's default effects on the block (sound, particles, marks) play. */
        public boolean applyDefaultEffects = true;

        public HitBlock(Bullet bullet, BlockPos pos, BlockState state, float blockDamage) {
            this.bullet = bullet;
            this.pos = pos;
            this.state = state;
            this.blockDamage = blockDamage;
        }

        public Bullet bullet() {
            return bullet;
        }

        public BlockPos pos() {
            return pos;
        }

        public BlockState state() {
            return state;
        }
    }
}
