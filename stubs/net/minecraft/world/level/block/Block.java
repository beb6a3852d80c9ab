package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's block: its states, placement, naming and drops. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private final String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        if (properties.id() == null) throw new NullPointerException("Block id not set");
        this.descriptionId = properties.id().identifier().toLanguageKey("block");
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** The codec of the block's type; here each block reads as itself. */
    protected MapCodec<? extends Block> codec() {
        return MapCodec.unit(this);
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** The state a placement puts down, or null to refuse it. */
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Whether the face of the block at the position holds something at its centre (a small square of it is solid). */
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, net.minecraft.core.Direction face) {
        net.minecraft.world.phys.AABB centre = switch (face.getAxis()) {
            case X -> new net.minecraft.world.phys.AABB(face.getStepX() > 0 ? 0.99 : 0, 7 / 16.0, 7 / 16.0, face.getStepX() > 0 ? 1 : 0.01, 9 / 16.0, 9 / 16.0);
            case Y -> new net.minecraft.world.phys.AABB(7 / 16.0, face.getStepY() > 0 ? 0.99 : 0, 7 / 16.0, 9 / 16.0, face.getStepY() > 0 ? 1 : 0.01, 9 / 16.0);
            case Z -> new net.minecraft.world.phys.AABB(7 / 16.0, 7 / 16.0, face.getStepZ() > 0 ? 0.99 : 0, 9 / 16.0, 9 / 16.0, face.getStepZ() > 0 ? 1 : 0.01);
        };
        for (net.minecraft.world.phys.AABB box : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) {
            if (box.minX <= centre.minX && box.minY <= centre.minY && box.minZ <= centre.minZ
                    && box.maxX >= centre.maxX && box.maxY >= centre.maxY && box.maxZ >= centre.maxZ) return true;
        }
        return false;
    }

    /** The number of the state among all states of all blocks (used by level events). */
    public static int getId(@Nullable BlockState state) {
        if (state == null) return 0;
        int id = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block == state.getBlock()) return id + block.getStateDefinition().getPossibleStates().indexOf(state);
            id += block.getStateDefinition().getPossibleStates().size();
        }
        return 0;
    }

    /** A box given in pixels (sixteenths of a block). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return new Holder.Reference<>(BuiltInRegistries.BLOCK, this);
    }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public MutableComponent getName() {
        return Component.translatable(descriptionId);
    }

    /** Client-side effects of a block shown near the player (particles, sounds); drawn nowhere here. */
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    /** Called after a player or mob has placed the block. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** Called before a player breaks the block; returns the state that is broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** An entity landed on the block after falling: it takes the usual fall damage. */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0f, level.damageSources().fall());
    }

    /** Whether a living entity can climb the block like a ladder. */
    public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
        return false;
    }

    /** What the block's loot table drops when it breaks without a tool. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    /** What the block's loot table drops when the entity breaks it with the tool (empty: none). */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity breaker, ItemStack tool) {
        return LootTable.blockDrops(state, level.getRandom(), tool);
    }

    /** Drops the block's loot where it stood; a living breaker's held item is the tool. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity breaker) {
        if (level instanceof ServerLevel server) {
            ItemStack tool = breaker instanceof LivingEntity living ? living.getMainHandItem() : ItemStack.EMPTY;
            for (ItemStack stack : getDrops(state, server, pos, blockEntity, breaker, tool)) popResource(level, pos, stack);
        }
    }

    /** Spawns the stack as an item entity at the block. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.isClientSide() && !stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    /** The state after asking it to fit each of its six neighbours. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState updated = state;
        for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            updated = updated.updateShape(level, level, pos, direction, neighborPos,
                    level.getBlockState(neighborPos), level.getRandom());
        }
        return updated;
    }

    /** Replaces the state by the one a shape update produced, breaking the block when that is air. */
    public static void updateOrDestroy(BlockState old, BlockState updated, Level level, BlockPos pos, int flags, int recursionLeft) {
        if (updated == old) return;
        if (updated.isAir()) {
            if (!level.isClientSide()) level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        } else {
            level.setBlock(pos, updated, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    @Override
    public String toString() {
        return "Block{" + (properties.id() == null ? "?" : properties.id().identifier()) + "}";
    }
}
