package net.minecraft.network.protocol.game;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Stand-in for Minecraft's packet of a chunk sent to a client: its blocks that differ from the
 * flat world and its block entities' update tags.
 */
public record ClientboundLevelChunkWithLightPacket(Map<BlockPos, BlockState> blocks, Map<BlockPos, CompoundTag> blockEntities)
        implements Packet<ClientGamePacketListener> {
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk) {
        this(chunk.getLevel().blocksIn(chunk.getPos()), new LinkedHashMap<>());
        chunk.getBlockEntities().forEach((pos, blockEntity) -> blockEntities.put(pos, blockEntity.getUpdateTag(chunk.getLevel().registryAccess())));
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLevelChunkWithLight(this);
    }
}
