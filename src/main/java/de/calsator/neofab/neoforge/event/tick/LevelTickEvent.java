package de.calsator.neofab.neoforge.event.tick;

import de.calsator.neofab.bus.api.Event;

import net.minecraft.world.level.Level;

/** Game-bus events around the tick of one level. */
public abstract class LevelTickEvent extends Event {
    private final Level level;

    protected LevelTickEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Posted after each level's tick. */
    public static class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
