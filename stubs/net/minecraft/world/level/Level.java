package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's level: a flat world (stone below y 64, air above) whose changed blocks,
 * block entities, entities, scheduled ticks and saved data it keeps. Setting a block creates or
 * removes its block entity, tells clients, and updates the shapes of the six neighbours. Chunks
 * are views of this one store; every chunk counts as loaded. {@link #tickBlockEntities()} runs
 * the tickers of the block entities (the owner of the level calls it once per tick).
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(ResourceKey.<Level>createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
    public static final int GROUND = 64;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    /** A tick waiting for its time. */
    protected record ScheduledTick(BlockPos pos, Object type, long due) {}

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected final RandomSource random = RandomSource.create();
    protected long gameTime;
    private final WorldBorder worldBorder = new WorldBorder();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage(null);
    private final DamageSources damageSources = new DamageSources();
    private @Nullable ChunkSource chunkSource;
    private final List<Sound> sounds = new ArrayList<>();

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.clientSide = clientSide;
        this.dimension = dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y - 1;
    }

    /** Particles are not drawn here. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Sounds are not played here. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y && worldBorder.isWithinBounds(pos);
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** The level's saved data. */
    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Sounds are not played here; they are noted for the host to list. */
    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }

    /** Sounds are not played here; they are noted for the host to list (the last 256 kept). */
    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        if (sounds.size() >= 256) sounds.removeFirst();
        sounds.add(new Sound(sound, x, y, z, volume));
    }

    /** The sounds played since the last call. */
    public List<Sound> takeSounds() {
        List<Sound> taken = List.copyOf(sounds);
        sounds.clear();
        return taken;
    }

    /** A sound that was played: what and where, and how loud. */
    public record Sound(SoundEvent sound, double x, double y, double z, float volume) {
    }

    /** Game events (what sculk sensors would hear) reach no listener here. */
    public void gameEvent(@Nullable Entity source, GameEvent event, BlockPos pos) {
    }

    /** The level's chunk source. */
    public ChunkSource getChunkSource() {
        if (chunkSource == null) chunkSource = new ChunkSource(this);
        return chunkSource;
    }

    /** The chunk holding the block. */
    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The chunk at chunk coordinates (a view of this level's blocks). */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** The blocks of the chunk that differ from the flat world. */
    public Map<BlockPos, BlockState> blocksIn(ChunkPos chunk) {
        Map<BlockPos, BlockState> found = new HashMap<>();
        blocks.forEach((pos, state) -> {
            if (chunk.contains(pos)) found.put(pos, state);
        });
        return found;
    }

    /** The block entities standing in the chunk. */
    public List<BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        List<BlockEntity> found = new ArrayList<>();
        for (BlockEntity blockEntity : blockEntities.values()) {
            if (chunk.contains(blockEntity.getBlockPos())) found.add(blockEntity);
        }
        return found;
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    /** Whether the entity may change the block; a server level refuses a player under spawn protection. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return pos.getY() < GROUND && pos.getY() >= MIN_Y ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntity.onLoad();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        BlockEntity present = blockEntities.get(pos);
        if (present != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            if (!clientSide) present.preRemoveSideEffects(pos, old);
            blockEntities.remove(pos);
            present.setRemoved();
        } else if (present != null) {
            present.setBlockState(state);
        }
        if (state.hasBlockEntity() && !blockEntities.containsKey(pos)) {
            BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        if (!clientSide && old.getBlock() != state.getBlock() && this instanceof ServerLevel server) {
            old.affectNeighborsAfterRemoval(server, pos, false);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0 && !clientSide) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && !clientSide) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = pos.relative(direction);
                BlockState neighbour = getBlockState(neighbourPos);
                BlockState updated = neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos, state, random);
                Block.updateOrDestroy(neighbour, updated, this, neighbourPos, neighbourFlags, recursionLeft - 1);
            }
        }
        return true;
    }

    /** Sends a neighbour update to the six blocks around the position. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            getBlockState(neighbourPos).handleNeighborChanged(this, neighbourPos, changed, null, false);
        }
    }

    /** Whether a neighbouring block gives the position a redstone signal. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            if (getBlockState(neighbourPos).getSignal(this, neighbourPos, direction) > 0) return true;
        }
        return false;
    }

    /** The distinct states of the blocks in the 16-high section of the chunk (its palette). */
    public java.util.Set<BlockState> statesInSection(ChunkPos chunk, int sectionY) {
        java.util.Set<BlockState> states = new java.util.HashSet<>();
        int minY = sectionY << 4;
        int changed = 0;
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos at = entry.getKey();
            if (chunk.contains(at) && at.getY() >> 4 == sectionY) {
                states.add(entry.getValue());
                changed++;
            }
        }
        if (changed < 16 * 16 * 16) {
            for (int y = minY; y < minY + 16; y++) {
                states.add(y < GROUND && y >= MIN_Y ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
            }
        }
        return states;
    }

    /** A level event (the sound and particles of a block breaking, ...) at the position; nothing is played here. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** The nearest player within the distance of the point who is not a spectator (nor in creative mode, if asked). */
    public @Nullable Player getNearestPlayer(double x, double y, double z, double distance, boolean skipCreative) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            if (player.isSpectator() || skipCreative && player.isCreative()) continue;
            double d = player.distanceToSqr(x, y, z);
            if (d <= best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null, 512);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    /** Breaks the block, dropping its loot when asked, and leaves its fluid (or air). */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Tells the clients that the block (or its block entity) changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay));
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        scheduledTicks.add(new ScheduledTick(pos, fluid, gameTime + delay));
    }

    /** Takes the ticks that are due out of the schedule. */
    protected List<ScheduledTick> dueTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick tick = it.next();
            if (tick.due() <= gameTime) {
                due.add(tick);
                it.remove();
            }
        }
        return due;
    }

    /**
     * Runs the ticker of each block entity whose block asks for one ({@code EntityBlock.getTicker});
     * block entities added or removed meanwhile are skipped.
     */
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved() || blockEntities.get(blockEntity.getBlockPos()) != blockEntity) continue;
            tickBlockEntity(blockEntity);
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = getBlockState(pos);
        if (!(state.getBlock() instanceof EntityBlock block)) return;
        @SuppressWarnings("unchecked")
        net.minecraft.world.level.block.entity.BlockEntityType<T> type =
                (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType();
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) ticker.tick(this, pos, state, blockEntity);
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** The live entities of the level. */
    public List<Entity> getEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    /** The live entities of the class (players included) whose box meets the area and that pass the test. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> test) {
        List<T> found = new ArrayList<>();
        List<Entity> all = new ArrayList<>(getEntities());
        for (Player player : players()) if (!all.contains(player)) all.add(player);
        for (Entity entity : all) {
            if (entity.isRemoved() || !type.isInstance(entity)) continue;
            T typed = type.cast(entity);
            if (entity.getBoundingBox().intersects(area) && test.test(typed)) found.add(typed);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** Whether no block's collision shape meets the box (the entity is who asks). */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY) - 1, y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        net.minecraft.world.phys.shapes.CollisionContext context = net.minecraft.world.phys.shapes.CollisionContext.of(entity);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos, context);
                    for (AABB part : shape.toAabbs()) if (part.move(pos).intersects(box)) return false;
                }
            }
        }
        return true;
    }

    public abstract List<? extends Player> players();
}
