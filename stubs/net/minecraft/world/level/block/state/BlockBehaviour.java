package net.minecraft.world.level.block.state;

import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's block behaviour: the overridable callbacks of a block, each reached
 * through its {@link BlockState}, with plain defaults.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    /** The shape that blocks the view (for rays asking for it); the collision shape by default. */
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCollisionShape(state, level, pos, context);
    }

    /** Called on the server after the block was replaced by another block. */
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** How well the block withstands explosions. */
    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    /** A neighbouring block changed (a neighbour update, as redstone sends); the orientation may be null. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            @Nullable Orientation orientation, boolean movedByPiston) {
    }

    /** A projectile hit the block. */
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
    }

    /** Whether the block gives off a redstone signal. */
    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    /** The redstone signal (0..15) the block gives toward the neighbour on the given side's opposite. */
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** Runs a tick scheduled for this block. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return !hasCollision;
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    /** The stack a creative player picks from the block. */
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(state.getBlock().asItem());
    }

    /** The shape that hides neighbouring faces and blocks light. */
    protected VoxelShape getOcclusionShape(BlockState state) {
        return properties.canOcclude ? state.getShape(null, BlockPos.ZERO) : Shapes.empty();
    }

    protected boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    /** Whether sky light passes down through the block: it does unless the block fills its space or holds a fluid. */
    protected boolean propagatesSkylightDown(BlockState state) {
        return !isFullBlock(state.getOcclusionShape()) && state.getFluidState().isEmpty();
    }

    /** How much light the block takes away: all for a full occluding block, none where sky light passes. */
    protected int getLightDampening(BlockState state) {
        if (isFullBlock(state.getOcclusionShape())) return 15;
        return propagatesSkylightDown(state) ? 0 : 1;
    }

    /** The brightness of the shading the block casts (ambient occlusion): dark for full blocks. */
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return isFullBlock(state.getCollisionShape(level, pos)) ? 0.2f : 1.0f;
    }

    static boolean isFullBlock(VoxelShape shape) {
        if (shape.isEmpty()) return false;
        AABB b = shape.bounds();
        return shape.toAabbs().size() == 1 && b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Whether placing against this block replaces it (air, water). */
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty() || context.getItemInHand().getItem() != state.getBlock().asItem());
    }

    /** A test of a block state at a position. */
    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** A test of a block state at a position, for an entity type. */
    @FunctionalInterface
    public interface StateEntityPredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, Object entityType);
    }

    /** Stand-in for Minecraft's block properties, set fluently by block registrations. */
    public static class Properties {
        ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean replaceable;
        PushReaction pushReaction = PushReaction.NORMAL;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        Predicate<BlockState> emissiveRendering = state -> false;
        boolean ignitedByLava;
        float friction = 0.6f;
        float speedFactor = 1.0f;
        float jumpFactor = 1.0f;
        boolean requiresCorrectToolForDrops;
        StatePredicate redstoneConductor = (state, level, pos) -> true;
        StatePredicate suffocating = (state, level, pos) -> true;
        StateEntityPredicate viewBlocking = (state, level, pos, type) -> true;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        /** The same time to break and resistance to explosions. */
        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        /** The block drops its loot only when broken with the right tool (see the {@code mineable} tags). */
        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        /** The instrument a note block plays on top of this block (nothing is played here). */
        public Properties instrument(NoteBlockInstrument instrument) {
            return this;
        }

        public Properties sound(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        public Properties isRedstoneConductor(StatePredicate predicate) {
            this.redstoneConductor = predicate;
            return this;
        }

        public Properties isSuffocating(StatePredicate predicate) {
            this.suffocating = predicate;
            return this;
        }

        public Properties isViewBlocking(StateEntityPredicate predicate) {
            this.viewBlocking = predicate;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        /** Drawn at full brightness where the test holds (nothing is drawn here). */
        public Properties emissiveRendering(Predicate<BlockState> predicate) {
            this.emissiveRendering = predicate;
            return this;
        }

        /** Lava nearby can set the block on fire. */
        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        /** How slippery the top is (0.6 normal, ice 0.98). */
        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        /** How fast entities walk on it (1 normal). */
        public Properties speedFactor(float factor) {
            this.speedFactor = factor;
            return this;
        }

        /** How high entities jump from it (1 normal). */
        public Properties jumpFactor(float factor) {
            this.jumpFactor = factor;
            return this;
        }
    }
}
