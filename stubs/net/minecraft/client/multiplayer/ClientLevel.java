package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Minecraft's client level: the client's copy of the world, kept in step by the server's packets. */
public class ClientLevel extends Level implements BlockAndTintGetter {
    private final List<LocalPlayer> players = new ArrayList<>();
    private final Set<BlockPos> dirtySections = new LinkedHashSet<>();
    private final List<Particle> particles = new ArrayList<>();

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

    /** Advances the client's game time by a tick, in step with the server's. */
    public void tickTime() {
        gameTime++;
    }

    /** A block changed on the client: its section's mesh is rebuilt. */
    @Override
    public boolean setBlock(BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags, int recursionLeft) {
        boolean changed = super.setBlock(pos, state, flags, recursionLeft);
        if (changed) sendBlockUpdated(pos, state, state, flags);
        return changed;
    }

    /** Rebuilds the mesh of the block's section. */
    @Override
    public void sendBlockUpdated(BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
            net.minecraft.world.level.block.state.BlockState newState, int flags) {
        dirtySections.add(new BlockPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
    }

    /** Marks the sections in the range (section coordinates, both ends included) for a mesh rebuild. */
    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++) dirtySections.add(new BlockPos(x, y, z));
    }

    /**
     * The client's animation tick around the player: every placed block within 16 blocks of
     * {@code centre} gets its {@code animateTick} (its particles, nothing drawn).
     */
    public void animateTick(BlockPos centre) {
        for (var entry : List.copyOf(blocks.entrySet())) {
            if (entry.getKey().distSqr(centre) < 16 * 16) {
                entry.getValue().getBlock().animateTick(entry.getValue(), this, entry.getKey(), random);
            }
        }
    }

    /** Keeps the particle (at most 4096 until they are taken); nothing is drawn. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        if (particles.size() < 4096) particles.add(new Particle(particle, x, y, z));
    }

    /** The particles spawned since the last call. */
    public List<Particle> takeParticles() {
        List<Particle> taken = List.copyOf(particles);
        particles.clear();
        return taken;
    }

    /** A particle that was spawned: its kind and where. */
    public record Particle(ParticleOptions type, double x, double y, double z) {
    }

    /** The sections (as section coordinates) marked for a rebuild and not yet taken. */
    public Set<BlockPos> takeDirtySections() {
        Set<BlockPos> taken = Set.copyOf(dirtySections);
        dirtySections.clear();
        return taken;
    }
}
