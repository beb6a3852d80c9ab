package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Minecraft's client level: the client's copy of the world, kept in step by the server's packets. */
public class ClientLevel extends Level implements BlockAndTintGetter {
    private final List<LocalPlayer> players = new ArrayList<>();
    private final Set<BlockPos> dirtySections = new LinkedHashSet<>();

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

    /** Marks the sections in the range (section coordinates, both ends included) for a mesh rebuild. */
    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++) dirtySections.add(new BlockPos(x, y, z));
    }

    /** The sections (as section coordinates) marked for a rebuild and not yet taken. */
    public Set<BlockPos> takeDirtySections() {
        Set<BlockPos> taken = Set.copyOf(dirtySections);
        dirtySections.clear();
        return taken;
    }
}
