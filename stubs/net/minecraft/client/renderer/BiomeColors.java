package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's biome tints as the client draws them; the flat world has one biome. */
public final class BiomeColors {
    /** The water colour of the flat world's one biome (ARGB). */
    private static final int WATER = 0xFF3366CC;

    private BiomeColors() {}

    /** The water's tint at the position, blended over the biomes around it (ARGB). */
    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) {
        return WATER;
    }
}
