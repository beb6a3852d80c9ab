package net.minecraft.server.level;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.level.ExplosionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's server level: runs scheduled ticks and tells its players' clients about changes. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private DimensionDataStorage dataStorage;
    private final Set<Long> forcedChunks = new HashSet<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** A player may not change a block under the server's spawn protection. */
    @Override
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return !(entity instanceof Player player && server.isUnderSpawnProtection(this, pos, player));
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    /** The level's chunk source. */
    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The entries of a built-in registry. */
    public <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<T>> registry) {
        return BuiltInRegistries.get(registry);
    }

    /** The server's recipes. */
    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    /** The level's saved data, kept in the world's folder ({@code data/}). */
    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /**
     * Keeps the chunk loaded (or lets it go); returns whether that changed anything. The flat
     * stand-in world has every chunk loaded, so this only keeps the list.
     */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Sends particles to the players within 32 blocks of the point; returns how many players they went to. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer player : players) {
            if (player.connection == null || player.distanceToSqr(x, y, z) >= 32 * 32) continue;
            player.connection.send(new ClientboundLevelParticlesPacket(particle, x, y, z, (float) dx, (float) dy, (float) dz, (float) speed, count));
            sent++;
        }
        return sent;
    }

    /**
     * An explosion of the radius at the point (the source may be null). A block is affected when
     * the strength left at its distance, {@code radius - distance}, is more than
     * {@code (resistance + 0.3) * 0.3}; the detonation event may change the list, then the
     * affected blocks break and drop their loot.
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius) {
        Vec3 centre = new Vec3(x, y, z);
        List<BlockPos> affected = new ArrayList<>();
        int span = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(x, y, z);
        for (BlockPos at : BlockPos.betweenClosed(origin.offset(-span, -span, -span), origin.offset(span, span, span))) {
            BlockState state = getBlockState(at);
            double left = radius - Math.sqrt(Vec3.atCenterOf(at).distanceToSqr(centre));
            if (!state.isAir() && left > (state.getBlock().getExplosionResistance() + 0.3) * 0.3) affected.add(at.immutable());
        }
        Explosion explosion = new Explosion() {
            @Override public Vec3 center() { return centre; }
            @Override public float radius() { return radius; }
        };
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, affected));
        for (BlockPos at : affected) destroyBlock(at, true, source);
    }

    /** Each block entity is made anew from its saved data, as when its chunk loads. */
    public void reloadBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockEntity loaded = BlockEntity.loadStatic(blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity.saveWithFullMetadata(registryAccess()), registryAccess());
            if (loaded != null) setBlockEntity(loaded);
        }
    }

    /** Saves the level as its world closes: its chunks' attachments and the saved data that changed. */
    public void save() {
        Bruecke.anhang_save(this);
        dataStorage.saveAll();
    }

    /**
     * Opens the level again from what was saved: saved data is read anew from its files when first
     * asked for, and chunk attachments and block entities load from their saved data.
     */
    public void load() {
        dataStorage = new DimensionDataStorage(server.getWorldPath().resolve("data"));
        Bruecke.anhang_load(this);
        reloadBlockEntities();
    }

    public void addPlayer(ServerPlayer player) {
        player.setLevel(this);
        players.add(player);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        Packet<?> data = blockEntity == null ? null : blockEntity.getUpdatePacket();
        for (ServerPlayer player : players) {
            if (player.connection == null) continue;
            player.connection.send(new ClientboundBlockUpdatePacket(pos, getBlockState(pos)));
            if (data != null) player.connection.send(data);
        }
    }

    /**
     * One tick: the time advances, due block ticks run (fluids stay as they are), then the block
     * entities' tickers and the entities other than players.
     */
    public void tick() {
        gameTime++;
        for (ScheduledTick tick : dueTicks()) {
            BlockState state = getBlockState(tick.pos());
            if (tick.type() instanceof Block block && state.is(block)) state.tick(this, tick.pos(), random);
        }
        tickBlockEntities();
        for (Entity entity : getEntities()) {
            if (!(entity instanceof Player)) entity.tick();
        }
    }
}
