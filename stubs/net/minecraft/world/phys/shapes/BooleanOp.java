package net.minecraft.world.phys.shapes;

/** Stand-in for Minecraft's boolean operation of two shapes, point by point. */
@FunctionalInterface
public interface BooleanOp {
    /** Inside the first shape and outside the second: the first minus the second. */
    BooleanOp ONLY_FIRST = (first, second) -> first && !second;

    boolean apply(boolean first, boolean second);
}
