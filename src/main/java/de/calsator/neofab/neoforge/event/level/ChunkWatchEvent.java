package de.calsator.neofab.neoforge.event.level;

import de.calsator.neofab.bus.api.Event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** Game-bus events about a player starting or stopping to watch a chunk. */
public abstract class ChunkWatchEvent extends Event {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final ChunkPos pos;

    protected ChunkWatchEvent(ServerLevel level, ServerPlayer player, ChunkPos pos) {
        this.level = level;
        this.player = player;
        this.pos = pos;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** The watching player. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** Posted after a chunk has been sent to a player. */
    public static class Sent extends ChunkWatchEvent {
        private final LevelChunk chunk;

        public Sent(ServerLevel level, ServerPlayer player, ChunkPos pos, LevelChunk chunk) {
            super(level, player, pos);
            this.chunk = chunk;
        }

        /** The chunk that was sent. */
        public LevelChunk getChunk() {
            return chunk;
        }
    }
}
