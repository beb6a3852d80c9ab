package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's fluid state: the fluid at a place. */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    /** Whether this is exactly the given fluid (a source and its flowing form are different fluids). */
    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type.isSource();
    }

    public BlockState createLegacyBlock() {
        return type.createLegacyBlock();
    }
}
