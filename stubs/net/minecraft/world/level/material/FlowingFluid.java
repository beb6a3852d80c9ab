package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's flowing fluids (water): a source and a flowing form. */
public class FlowingFluid extends Fluid {
    private final boolean source;
    private FlowingFluid other;

    FlowingFluid(boolean source) {
        this.source = source;
    }

    static FlowingFluid[] pair() {
        FlowingFluid still = new FlowingFluid(true);
        FlowingFluid flowing = new FlowingFluid(false);
        still.other = flowing;
        flowing.other = still;
        return new FlowingFluid[] {still, flowing};
    }

    /** The source state of this fluid. */
    public FluidState getSource(boolean falling) {
        return (source ? this : other).defaultFluidState();
    }

    public FlowingFluid getFlowing() {
        return source ? other : this;
    }

    @Override
    public boolean isSource() {
        return source;
    }

    @Override
    protected BlockState createLegacyBlock() {
        return Blocks.WATER.defaultBlockState();
    }
}
