package de.ixvenia.dtccore.blockhp;

import de.ixvenia.dtccore.api.DamageAssemblyDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Stand-in for b7_core's shapes that shots meet on a damaged door: here the door's own collision shape at every stage. */
public final class DoorDamageShapes {
    private DoorDamageShapes() {}

    /** The shape of the door cell at the position, as part of the assembly. */
    public static @Nullable VoxelShape forAssembly(BlockGetter level, BlockPos pos, BlockState state,
            DamageAssemblyDefinition assembly, DamageStage stage) {
        return state.getCollisionShape(level, pos);
    }

    /** The shape of a door state on its own. */
    public static @Nullable VoxelShape forState(BlockState state, DamageStage stage) {
        return state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }
}
