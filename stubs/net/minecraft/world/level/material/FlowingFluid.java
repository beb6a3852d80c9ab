package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's flowing fluids (water, lava): a source and a flowing form. */
public class FlowingFluid extends Fluid {
    private final boolean source;
    private final Supplier<Block> block;
    private FlowingFluid other;

    FlowingFluid(boolean source, Supplier<Block> block) {
        this.source = source;
        this.block = block;
    }

    /** The source and flowing form of a fluid whose block is given lazily (blocks come later). */
    static FlowingFluid[] pair(Supplier<Block> block) {
        FlowingFluid still = new FlowingFluid(true, block);
        FlowingFluid flowing = new FlowingFluid(false, block);
        still.other = flowing;
        flowing.other = still;
        return new FlowingFluid[] {still, flowing};
    }

    /** The source state of this fluid. */
    public FluidState getSource(boolean falling) {
        return (source ? this : other).defaultFluidState();
    }

    public FlowingFluid getSource() {
        return source ? this : other;
    }

    public FlowingFluid getFlowing() {
        return source ? other : this;
    }

    @Override
    public boolean isSame(Fluid other) {
        return other == this || other == this.other;
    }

    @Override
    public boolean isSource() {
        return source;
    }

    @Override
    protected BlockState createLegacyBlock() {
        return block.get().defaultBlockState();
    }
}
