/*
 * Builds water and lava each as a linked source and flowing pair, then registers all five fluids
 * under default-namespace names.
 */
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's fluids: none, water and lava. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid() {
        @Override
        protected BlockState createLegacyBlock() {
            return Blocks.AIR.defaultBlockState();
        }
    };
    private static final FlowingFluid[] WATERS = FlowingFluid.pair(() -> Blocks.WATER);
    public static final FlowingFluid WATER = WATERS[0];
    public static final FlowingFluid FLOWING_WATER = WATERS[1];
    private static final FlowingFluid[] LAVAS = FlowingFluid.pair(() -> Blocks.LAVA);
    public static final FlowingFluid LAVA = LAVAS[0];
    public static final FlowingFluid FLOWING_LAVA = LAVAS[1];

    static {
        register("empty", EMPTY);
        register("water", WATER);
        register("flowing_water", FLOWING_WATER);
        register("lava", LAVA);
        register("flowing_lava", FLOWING_LAVA);
    }

    private Fluids() {}

    private static void register(String name, Fluid fluid) {
        Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }
}
