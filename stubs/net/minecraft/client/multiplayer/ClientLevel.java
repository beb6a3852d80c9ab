package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Minecraft's client level: the client's copy of the world, kept in step by the server's packets. */
public class ClientLevel extends Level {
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    /** The block entities the client knows. */
    public Collection<BlockEntity> blockEntities() {
        return blockEntities.values();
    }

    @Override
    public List<LocalPlayer> players() {
        return players;
    }
}
