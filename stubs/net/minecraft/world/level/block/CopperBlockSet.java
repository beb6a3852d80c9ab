package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's set of a copper block in its weathering stages (and their waxed
 * forms); here only the unweathered stage exists.
 */
public record CopperBlockSet(Weathering weathering) {
    /** The weathering stages of the block. */
    public record Weathering(Block unaffected) {
    }
}
