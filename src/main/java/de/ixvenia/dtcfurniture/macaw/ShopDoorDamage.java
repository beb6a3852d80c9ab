package de.ixvenia.dtcfurniture.macaw;

import de.ixvenia.dtccore.api.BlockHpApi;
import de.ixvenia.dtccore.blockhp.DamageStage;
import de.ixvenia.dtccore.blockhp.DoorDamageShapes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Block HP wiring for {@link ShopDoorBlock}: damage shatters the glass, a full repair restores it
 * via {@link ShopDoorBlock#restoreGlass}, and the ballistic shape leaves the broken glass opening
 * free.
 */
final class ShopDoorDamage {

    private ShopDoorDamage() {
    }

    static void register(ShopDoorBlock block) {
        // Needs the block already registered, which holds during common setup.
        Identifier key = BuiltInRegistries.BLOCK.getKey(block);

        // Any damage stage beyond intact shatters the glass
        BlockHpApi.registerVisualStateAdapter(key, (level, pos, stage) -> {
            // Every stage other than INTACT shatters. shatter ignores glass that is already
            // broken.
            if (stage == DamageStage.INTACT) return;
            BlockState state = level.getBlockState(pos);
            // The position may hold another block by the time the adapter runs.
            if (!(state.getBlock() == block)) return;
            block.shatter(level, pos, state);
        });

        // The repair hammer only re-fits glass once block HP is back to intact
        ShopDoorBlock.NEEDS_HP_REPAIR = (level, pos) -> level instanceof ServerLevel serverLevel
                && BlockHpApi.snapshot(serverLevel, pos).map(s -> s.stage() != DamageStage.INTACT).orElse(false);

        BlockHpApi.registerRepairStateAdapter(key, (level, pos, tier, before, after) -> {
            // A missing snapshot counts as intact, so the glass is restored.
            boolean intact = BlockHpApi.snapshot(level, pos).map(s -> s.stage() == DamageStage.INTACT).orElse(true);
            BlockState state = level.getBlockState(pos);
            if (intact && state.getBlock() == block) {
                block.restoreGlass(level, pos, state);
            }
        });

        // Ballistic shape: the door's damage shape minus the broken glass opening
        BlockHpApi.registerBallisticShapeProvider(key, (level, pos, state, assembly, stage) -> {
            VoxelShape base = assembly != null
                    ? DoorDamageShapes.forAssembly(level, pos, state, assembly, stage)
                    : DoorDamageShapes.forState(state, stage);
            // States without GLASS keep the plain door shape.
            if (!state.hasProperty(ShopDoorBlock.GLASS)) return base;
            VoxelShape opening = ShopDoorBlock.glassOpening(state);
            if (opening.isEmpty()) return base;
            // When the door shapes yield null, the door's own slab is used as the base before the
            // opening is cut out.
            return Shapes.join(base != null ? base : ShopDoorBlock.baseShape(state), opening, BooleanOp.ONLY_FIRST);
        });
    }
}
