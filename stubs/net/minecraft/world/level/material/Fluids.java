package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's fluids: none and water. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid() {
        @Override
        protected BlockState createLegacyBlock() {
            return Blocks.AIR.defaultBlockState();
        }
    };
    private static final FlowingFluid[] WATERS = FlowingFluid.pair();
    public static final FlowingFluid WATER = WATERS[0];
    public static final FlowingFluid FLOWING_WATER = WATERS[1];

    private Fluids() {}
}
