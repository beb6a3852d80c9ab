package de.calsator.neofab.neoforge.fluids;

import net.minecraft.world.level.material.Fluid;

/** An amount of one fluid, in millibuckets: what a tank slot held, for change notifications. */
public final class FluidStack {
    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return amount + " mB of " + fluid;
    }
}
