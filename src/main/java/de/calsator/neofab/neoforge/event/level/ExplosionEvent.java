package de.calsator.neofab.neoforge.event.level;

import de.calsator.neofab.bus.api.Event;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

/** Game-bus events about an explosion. */
public abstract class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    protected ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /**
     * Posted once the blocks an explosion affects are known, before they are destroyed. Listeners
     * may change the list; the explosion destroys what the list holds afterwards.
     */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;

        public Detonate(Level level, Explosion explosion, List<BlockPos> affectedBlocks) {
            super(level, explosion);
            this.affectedBlocks = affectedBlocks;
        }

        /** The positions the explosion destroys, a mutable list. */
        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }
    }
}
