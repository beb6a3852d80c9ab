package de.ixvenia.dtccore.api;

import de.ixvenia.dtccore.blockhp.DamageAssemblies;
import de.ixvenia.dtccore.blockhp.DamageStage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for b7_core's block HP API. Blocks take damage as assemblies: the resolver registered
 * for a block id names the blocks of the assembly, its anchor and its hit points; without one a
 * two-high door is one assembly anchored at its lower half, and any other block an assembly of its
 * own, with {@link #DEFAULT_HP}. The hit points of a damaged assembly are
 * kept per level at its anchor; each change of its damage stage is shown through the visual
 * adapter registered for the anchor's block, and an assembly brought to 0 is destroyed (its
 * blocks are removed without drops). A repair brings an assembly back to full hit points and hands
 * it to the repair adapter registered for the anchor's block.
 */
public final class BlockHpApi {
    /** The hit points of an assembly that does not give its own. */
    public static final int DEFAULT_HP = 1000;

    private static final Map<Identifier, AssemblyResolver> RESOLVERS = new ConcurrentHashMap<>();
    private static final Map<Identifier, VisualStateAdapter> VISUALS = new ConcurrentHashMap<>();
    private static final Map<Identifier, RepairStateAdapter> REPAIRS = new ConcurrentHashMap<>();
    private static final Map<Identifier, BallisticShapeProvider> BALLISTIC = new ConcurrentHashMap<>();
    /** The hit points of the damaged assemblies, per level and anchor. */
    private static final Map<ServerLevel, Map<BlockPos, int[]>> HEALTH = new WeakHashMap<>();

    private BlockHpApi() {}

    /** Names the assembly the block at a position belongs to. */
    @FunctionalInterface
    public interface AssemblyResolver {
        DamageAssemblyDefinition resolve(BlockGetter level, BlockPos pos, BlockState state);
    }

    /** Shows an assembly's new damage stage on its blocks; gets the anchor. */
    @FunctionalInterface
    public interface VisualStateAdapter {
        void apply(ServerLevel level, BlockPos anchor, DamageStage stage);
    }

    /** Puts an assembly's blocks right after a repair; gets the anchor. */
    @FunctionalInterface
    public interface RepairStateAdapter {
        void repaired(ServerLevel level, BlockPos anchor, BlockState state, @Nullable Player player, ItemStack tool);
    }

    /** The shape shots meet on a damaged block. */
    @FunctionalInterface
    public interface BallisticShapeProvider {
        VoxelShape shape(BlockGetter level, BlockPos pos, BlockState state, @Nullable DamageAssemblyDefinition assembly, DamageStage stage);
    }

    /** How the damage is dealt. */
    public enum DamageKind {
        MELEE,
        PROJECTILE,
        EXPLOSION
    }

    /** The hit points an assembly has at most. */
    public record HpProfile(int maxHp) {}

    /** An assembly's state of damage. */
    public record Snapshot(DamageStage stage, int currentHp, @Nullable HpProfile profile) {}

    /** What a hit did: whether it was taken, whether it destroyed the assembly, how many hit points it took, and the state after it. */
    public record DamageResult(boolean accepted, boolean destroyed, int damageApplied, @Nullable Snapshot snapshot) {}

    public static void registerAssemblyResolver(Identifier block, AssemblyResolver resolver) {
        RESOLVERS.put(block, resolver);
    }

    public static void registerVisualStateAdapter(Identifier block, VisualStateAdapter adapter) {
        VISUALS.put(block, adapter);
    }

    public static void registerRepairStateAdapter(Identifier block, RepairStateAdapter adapter) {
        REPAIRS.put(block, adapter);
    }

    public static void registerBallisticShapeProvider(Identifier block, BallisticShapeProvider provider) {
        BALLISTIC.put(block, provider);
    }

    /** The damage state of the assembly at the position; empty while it is undamaged (or there is none). */
    public static Optional<Snapshot> snapshot(ServerLevel level, BlockPos pos) {
        DamageAssemblyDefinition assembly = assembly(level, pos);
        if (assembly == null) return Optional.empty();
        int[] health = health(level).get(assembly.anchor());
        return health == null ? Optional.empty() : Optional.of(snapshot(health));
    }

    /**
     * Takes {@code amount × multiplier} hit points (at most what is left) from the assembly at the
     * position; null when there is no block there.
     */
    public static @Nullable DamageResult damage(ServerLevel level, BlockPos pos, double amount, double multiplier,
            DamageKind kind, @Nullable Entity source) {
        DamageAssemblyDefinition assembly = assembly(level, pos);
        if (assembly == null) return null;
        if (amount * multiplier <= 0) return new DamageResult(false, false, 0, snapshot(level, pos).orElse(null));
        int maxHp = assembly.maxHp() > 0 ? assembly.maxHp() : DEFAULT_HP;
        int[] health = health(level).computeIfAbsent(assembly.anchor(), anchor -> new int[] {maxHp, maxHp});
        DamageStage before = DamageStage.of(health[0], health[1]);
        int applied = (int) Math.min(health[0], Math.round(amount * multiplier));
        health[0] -= applied;
        Snapshot after = snapshot(health);
        if (health[0] <= 0) {
            health(level).remove(assembly.anchor());
            for (BlockPos block : assembly.blocks()) level.destroyBlock(block, false);
            return new DamageResult(true, true, applied, after);
        }
        VisualStateAdapter visual = VISUALS.get(BuiltInRegistries.BLOCK.getKey(level.getBlockState(assembly.anchor()).getBlock()));
        if (visual != null && after.stage() != before) visual.apply(level, assembly.anchor(), after.stage());
        return new DamageResult(true, false, applied, after);
    }

    /**
     * Brings the damaged assembly at the position back to full hit points, then lets the repair
     * adapter of the anchor's block put its blocks right; false when it was not damaged.
     */
    public static boolean repair(ServerLevel level, BlockPos pos, @Nullable Player player, ItemStack tool) {
        DamageAssemblyDefinition assembly = assembly(level, pos);
        if (assembly == null || health(level).remove(assembly.anchor()) == null) return false;
        BlockState anchor = level.getBlockState(assembly.anchor());
        RepairStateAdapter adapter = REPAIRS.get(BuiltInRegistries.BLOCK.getKey(anchor.getBlock()));
        if (adapter != null) adapter.repaired(level, assembly.anchor(), anchor, player, tool);
        return true;
    }

    /** Whether the block is one the mods registered for block HP (by an assembly resolver or a visual adapter). */
    static boolean registered(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return RESOLVERS.containsKey(id) || VISUALS.containsKey(id);
    }

    private static Snapshot snapshot(int[] health) {
        return new Snapshot(DamageStage.of(health[0], health[1]), health[0], new HpProfile(health[1]));
    }

    private static Map<BlockPos, int[]> health(ServerLevel level) {
        return HEALTH.computeIfAbsent(level, key -> new HashMap<>());
    }

    /**
     * Whether a shot at the point (in the world) meets the block at the position, as the guns
     * trace their bullets: always, unless its block has a ballistic shape provider whose shape for
     * the assembly's damage stage leaves the point free.
     */
    public static boolean meets(ServerLevel level, BlockPos pos, Vec3 point) {
        BlockState state = level.getBlockState(pos);
        BallisticShapeProvider provider = BALLISTIC.get(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        if (provider == null) return true;
        DamageAssemblyDefinition assembly = RESOLVERS.containsKey(BuiltInRegistries.BLOCK.getKey(state.getBlock())) ? assembly(level, pos) : null;
        DamageStage stage = snapshot(level, pos).map(Snapshot::stage).orElse(DamageStage.INTACT);
        VoxelShape shape = provider.shape(level, pos, state, assembly, stage);
        Vec3 local = point.subtract(pos.getX(), pos.getY(), pos.getZ());
        return shape != null && shape.toAabbs().stream().anyMatch(box -> box.inflate(0.01).contains(local));
    }

    /** The assembly of the block at the position, or null for air. */
    private static @Nullable DamageAssemblyDefinition assembly(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return null;
        AssemblyResolver resolver = RESOLVERS.get(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        if (resolver != null) return resolver.resolve(level, pos, state);
        if (state.getBlock() instanceof DoorBlock) {
            BlockPos lower = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos.immutable() : pos.below();
            return new DamageAssemblyDefinition(lower, List.of(lower, lower.above()), DamageAssemblyDefinition.Kind.CUSTOM,
                    state.getValue(DoorBlock.FACING), 1, 2, 1, DEFAULT_HP, DamageAssemblies.NONE_HOLE, DamageAssemblies.SOLID_PROFILE, 1);
        }
        return new DamageAssemblyDefinition(pos.immutable(), List.of(pos.immutable()), DamageAssemblyDefinition.Kind.CUSTOM,
                Direction.NORTH, 1, 1, 1, DEFAULT_HP, DamageAssemblies.NONE_HOLE, DamageAssemblies.SOLID_PROFILE, 1);
    }
}
