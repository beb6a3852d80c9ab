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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for b7_core's block HP API. Blocks take damage as assemblies: the resolver registered
 * for a block id names the blocks of the assembly, its anchor and its hit points; a block without
 * one is an assembly of its own with {@link #DEFAULT_HP}. The hit points of a damaged assembly are
 * kept per level at its anchor; each change of its damage stage is shown through the visual
 * adapter registered for the anchor's block, and an assembly brought to 0 is destroyed (its
 * blocks are removed without drops).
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
        MELEE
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

    private static Snapshot snapshot(int[] health) {
        return new Snapshot(DamageStage.of(health[0], health[1]), health[0], new HpProfile(health[1]));
    }

    private static Map<BlockPos, int[]> health(ServerLevel level) {
        return HEALTH.computeIfAbsent(level, key -> new HashMap<>());
    }

    /** The assembly of the block at the position, or null for air. */
    private static @Nullable DamageAssemblyDefinition assembly(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return null;
        AssemblyResolver resolver = RESOLVERS.get(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        if (resolver != null) return resolver.resolve(level, pos, state);
        return new DamageAssemblyDefinition(pos.immutable(), List.of(pos.immutable()), DamageAssemblyDefinition.Kind.CUSTOM,
                Direction.NORTH, 1, 1, 1, DEFAULT_HP, DamageAssemblies.NONE_HOLE, DamageAssemblies.SOLID_PROFILE, 1);
    }
}
