/*
 * Connects each garage door block to the DTC Core block-HP system through callbacks keyed by the
 * block's registry id. The assembly resolver describes the whole multi-cell door as one damage
 * unit. The visual and repair adapters copy a damage stage into the DAMAGE property of every door
 * cell. The ballistic provider returns the holed shape for that stage. The visual and repair
 * adapters and the ballistic provider all share visual() to map stages.
 */
package de.ixvenia.dtcfurniture.macaw;

import de.ixvenia.dtccore.api.BlockHpApi;
import de.ixvenia.dtccore.api.DamageAssemblyDefinition;
import de.ixvenia.dtccore.blockhp.DamageAssemblies;
import de.ixvenia.dtccore.blockhp.DamageStage;
import de.ixvenia.dtcfurniture.DtcFurniture;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class GarageDamage {
    private GarageDamage() {}

    /**
     * Registers the same four callbacks for each door, then logs the door count together with the
     * hole-layout count.
     */
    static void register(List<GarageDoorBlock> doors) {
        for (GarageDoorBlock door : doors) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(door);
            BlockHpApi.registerAssemblyResolver(id, GarageDamage::assembly);
            BlockHpApi.registerVisualStateAdapter(id, GarageDamage::show);
            // Ignores the stored state, user and item, and redraws from the current snapshot
            // stage. With no snapshot it falls back to INTACT, so the door shows as undamaged.
            BlockHpApi.registerRepairStateAdapter(id, (level, base, stored, user, item) -> show(
                level,
                base,
                BlockHpApi.snapshot(level, base).map(BlockHpApi.Snapshot::stage).orElse(DamageStage.INTACT)
            ));
            BlockHpApi.registerBallisticShapeProvider(id, (level, base, blockState, assembly, stage) -> ballistic(blockState, stage));
        }
        DtcFurniture.LOGGER.info("DTC Furniture: {} garage doors use DTC Core block HP ({} hole layouts)", doors.size(), GarageDoorBlock.holeLayouts());
    }

    private static BlockPos master(BlockGetter level, BlockPos clicked, BlockState state) {
        if (!(state.getBlock() instanceof GarageDoorBlock)) return clicked;
        return GarageDoorBlock.cells(level, clicked, state).stream()
            .min(Comparator.comparingInt(Vec3i::getY).thenComparingInt(Vec3i::getX).thenComparingInt(Vec3i::getZ))
            .orElse(clicked);
    }

    private static DamageAssemblyDefinition assembly(BlockGetter level, BlockPos clicked, BlockState state) {
        // Sorting by Y, then X, then Z puts the lowest cell first as the anchor. Because Y is the
        // primary key, the first and last entries give the vertical span. An empty cell list would
        // make getFirst throw.
        List<BlockPos> parts = GarageDoorBlock.cells(level, clicked, state);
        parts.sort(Comparator.comparingInt(Vec3i::getY).thenComparingInt(Vec3i::getX).thenComparingInt(Vec3i::getZ));
        int minY = parts.getFirst().getY();
        int maxY = parts.getLast().getY();
        Direction facing = state.getValue(GarageDoorBlock.FACING);
        int minLocal = Integer.MAX_VALUE;
        int maxLocal = Integer.MIN_VALUE;
        for (BlockPos part : parts) {
            // Width is measured along X for doors facing along the Z axis, otherwise along Z.
            // Example: cells at x=10..12 and y=64..65 facing north give width 3, height 2, anchor
            // (10,64,z).
            int local = facing.getAxis() == Direction.Axis.Z ? part.getX() : part.getZ();
            minLocal = Math.min(minLocal, local);
            maxLocal = Math.max(maxLocal, local);
        }
        return new DamageAssemblyDefinition(
            parts.getFirst(),
            List.copyOf(parts),
            DamageAssemblyDefinition.Kind.GARAGE_DOOR,
            facing,
            maxLocal - minLocal + 1,
            maxY - minY + 1,
            1,
            0,
            DamageAssemblies.NONE_HOLE,
            DamageAssemblies.SOLID_PROFILE,
            1
        );
    }

    /**
     * Any stage beyond MEDIUM maps to HEAVY.
     */
    static GarageDoorBlock.Damage visual(DamageStage stage) {
        return switch (stage) {
            case INTACT -> GarageDoorBlock.Damage.INTACT;
            case LIGHT -> GarageDoorBlock.Damage.LIGHT;
            case MEDIUM -> GarageDoorBlock.Damage.MEDIUM;
            default -> GarageDoorBlock.Damage.HEAVY;
        };
    }

    private static void show(ServerLevel level, BlockPos base, DamageStage stage) {
        BlockState reference = level.getBlockState(base);
        // Does nothing if the base position is no longer a garage door.
        if (!(reference.getBlock() instanceof GarageDoorBlock)) return;
        GarageDoorBlock.Damage desired = visual(stage);
        for (BlockPos cell : GarageDoorBlock.cells(level, base, reference)) {
            BlockState current = level.getBlockState(cell);
            // Only cells whose DAMAGE differs are rewritten. UPDATE_CLIENTS syncs them to clients
            // without triggering neighbour updates.
            if (current.getBlock() instanceof GarageDoorBlock && current.getValue(GarageDoorBlock.DAMAGE) != desired) {
                level.setBlock(cell, current.setValue(GarageDoorBlock.DAMAGE, desired), Block.UPDATE_CLIENTS);
            }
        }
    }

    private static VoxelShape ballistic(BlockState state, DamageStage stage) {
        // Non-door states get an empty shape. Doors get the holed shape for their mapped damage
        // level.
        if (!(state.getBlock() instanceof GarageDoorBlock)) return Shapes.empty();
        return GarageDoorBlock.holed(state, visual(stage));
    }
}
