package de.calsator.neofab.neoforge.transfer.fluid;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A kind of fluid, without an amount; two resources of the same fluid are equal. */
public final class FluidResource {
    /** No fluid. */
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);

    private final Fluid fluid;

    private FluidResource(Fluid fluid) {
        this.fluid = fluid;
    }

    /** The resource for the fluid; {@link #EMPTY} for {@code Fluids.EMPTY}. */
    public static FluidResource of(Fluid fluid) {
        return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid);
    }

    public Fluid getFluid() {
        return fluid;
    }

    /** Whether this stands for no fluid. */
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidResource resource && resource.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fluid);
    }

    @Override
    public String toString() {
        return "FluidResource{" + fluid + "}";
    }
}
