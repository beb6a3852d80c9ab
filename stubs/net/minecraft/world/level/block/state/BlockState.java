/*
 * Imitates Minecraft's block state. Most methods hand the call straight to the owning block, and a
 * few read the block's properties or shapes. The codec turns a state into a map of block name and
 * property names, and back again.
 */
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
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
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's block state: a block with property values; it passes calls to its block. */
public class BlockState extends StateHolder<Block, BlockState> {
    /**
     * Reads and writes a state as {@code {Name: "<block id>", Properties: {<name>: <value>}}}
     * ({@code id} and {@code properties} are read too); unknown properties or values are skipped.
     */
    public static final Codec<BlockState> CODEC = Codec.of(BlockState::toData, BlockState::fromData);

    public BlockState(Block owner, StateDefinition<Block, ?> definition, int[] valueIndexes) {
        super(owner, definition, valueIndexes);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    /** Whether the block is in the tag (read from the data files). */
    public boolean is(TagKey<Block> tag) {
        return TagLoader.contains(tag, BuiltInRegistries.BLOCK.getKey(owner));
    }

    /** Whether the block drops its loot only when broken with the right tool. */
    public boolean requiresCorrectToolForDrops() {
        return owner.properties.requiresCorrectToolForDrops;
    }

    /** Whether placing a block here replaces this one (air, water). */
    public boolean canBeReplaced() {
        return owner.properties.replaceable;
    }

    /** Whether the block fills its space opaquely (it hides its neighbours' faces). */
    public boolean isSolidRender() {
        return BlockBehaviour.isFullBlock(getOcclusionShape());
    }

    /** Whether the collision shape is the full block. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return BlockBehaviour.isFullBlock(getCollisionShape(level, pos));
    }

    /** Tells the block that a neighbour changed. */
    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, orientation, movedByPiston);
    }

    /** Tells the block that a projectile hit it. */
    public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        owner.onProjectileHit(level, state, hit, projectile);
    }

    public boolean isSignalSource() {
        return owner.isSignalSource(this);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    /** The seed that picks the model variant drawn at the position: the same for a position every time. */
    public long getSeed(net.minecraft.core.BlockPos pos) {
        // This stub returns the packed position itself as the seed, unlike Minecraft, which first
        // mixes the coordinates through a hash.
        return pos.asLong();
    }

    public boolean isAir() {
        return owner instanceof AirBlock;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getVisualShape(this, level, pos, context);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public boolean isPathfindable(PathComputationType type) {
        return owner.isPathfindable(this, type);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
            BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public BlockState mirror(Mirror mirror) {
        return owner.mirror(this, mirror);
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
        return owner.getCloneItemStack(level, pos, this, includeData);
    }

    public VoxelShape getOcclusionShape() {
        return owner.getOcclusionShape(this);
    }

    public boolean propagatesSkylightDown() {
        return owner.propagatesSkylightDown(this);
    }

    public int getLightDampening() {
        return owner.getLightDampening(this);
    }

    public float getShadeBrightness(BlockGetter level, BlockPos pos) {
        return owner.getShadeBrightness(this, level, pos);
    }

    public boolean useShapeForLightOcclusion() {
        return owner.useShapeForLightOcclusion(this);
    }

    public int getLightEmission() {
        return owner.properties.lightEmission.applyAsInt(this);
    }

    /** Whether the collision shape reaches out of the block's own cell. */
    public boolean hasLargeCollisionShape() {
        VoxelShape shape = getCollisionShape(null, BlockPos.ZERO);
        if (shape.isEmpty()) return false;
        AABB b = shape.bounds();
        return b.minX < 0 || b.minY < 0 || b.minZ < 0 || b.maxX > 1 || b.maxY > 1 || b.maxZ > 1;
    }

    /** Solid: its collision box covers most of a block (not for liquids). */
    public boolean isSolid() {
        VoxelShape shape = getCollisionShape(null, BlockPos.ZERO);
        if (shape.isEmpty() || !getFluidState().isEmpty()) return false;
        AABB b = shape.bounds();
        return (b.getXsize() + b.getYsize() + b.getZsize()) / 3 >= 0.73 || b.getYsize() >= 1.0;
    }

    /** Whether the shape fills the whole face on the given side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Only one collision box that alone reaches the side and spans the whole face counts as
        // sturdy in this stub. Minecraft instead tests the block's support shape against the full
        // face, so there a face covered by several boxes together is sturdy.
        for (AABB b : getCollisionShape(level, pos).toAabbs()) {
            boolean atSide = switch (face) {
                case DOWN -> b.minY <= 0; case UP -> b.maxY >= 1; case NORTH -> b.minZ <= 0;
                case SOUTH -> b.maxZ >= 1; case WEST -> b.minX <= 0; case EAST -> b.maxX >= 1;
            };
            boolean spans = switch (face.getAxis()) {
                case X -> b.minY <= 0 && b.maxY >= 1 && b.minZ <= 0 && b.maxZ >= 1;
                case Y -> b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1;
                case Z -> b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1;
            };
            if (atSide && spans) return true;
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toData(BlockState state) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getProperties().isEmpty()) {
            Map<String, Object> properties = new LinkedHashMap<>();
            state.getValues().forEach((property, value) -> properties.put(property.getName(), ((Property) property).getName((Comparable) value)));
            data.put("Properties", properties);
        }
        return data;
    }

    private static BlockState fromData(Object data) {
        Map<?, ?> map = (Map<?, ?>) data;
        Object name = map.get("Name");
        if (name == null) throw new IllegalArgumentException("No block name in " + data);
        BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse((String) name)).defaultBlockState();
        Object properties = map.get("Properties");
        if (properties instanceof Map<?, ?> values) {
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperty(String.valueOf(entry.getKey()));
                if (property != null) state = withValue(state, property, String.valueOf(entry.getValue()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(value -> state.setValue(property, value)).orElse(state);
    }
}
