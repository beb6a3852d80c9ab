package de.calsator.neofab.neoforge.event.level;

import de.calsator.neofab.bus.api.Event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Game-bus events about a block of a level. */
public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    protected BlockEvent(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Posted after an entity (a player placing a block item) has placed a block. */
    public static class EntityPlaceEvent extends BlockEvent {
        private final BlockState placedBlock;
        private final @Nullable Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, @Nullable Entity entity) {
            super(level, pos);
            this.placedBlock = placedBlock;
            this.entity = entity;
        }

        /** The state that was placed. */
        public BlockState getPlacedBlock() {
            return placedBlock;
        }

        /** The entity that placed it, if any. */
        public @Nullable Entity getEntity() {
            return entity;
        }
    }
}
