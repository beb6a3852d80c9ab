package de.ixvenia.dtccore.api;

import de.ixvenia.dtccore.blockhp.DamageAssemblies;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Stand-in for b7_core's definition of a damage assembly: blocks that share one pool of hit points,
 * kept at the anchor. A {@code maxHp} of 0 or less leaves the hit points to b7_core (the stand-in
 * gives such assemblies {@link BlockHpApi#DEFAULT_HP}). The last number is passed as 1 by the
 * callers and not read by the stand-in.
 */
public record DamageAssemblyDefinition(BlockPos anchor, List<BlockPos> blocks, Kind kind, Direction facing,
        int width, int height, int depth, int maxHp, DamageAssemblies.Hole hole, DamageAssemblies.Profile profile,
        int variant) {
    /** What sort of assembly it is. */
    public enum Kind {
        CUSTOM,
        GARAGE_DOOR
    }
}
