package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's fluid type. */
public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /** Ticks between a scheduled fluid tick and its run. */
    public int getTickDelay(LevelReader level) {
        return 5;
    }

    /** The block that stands for this fluid when nothing else occupies its place. */
    protected abstract BlockState createLegacyBlock();

    /** Whether the other fluid is this one (a source and its flowing form count as the same). */
    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean isSource() {
        return false;
    }
}
