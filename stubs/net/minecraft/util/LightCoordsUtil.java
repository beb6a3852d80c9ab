package net.minecraft.util;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's packing of block and sky light for drawing; the stand-in world is fully lit. */
public final class LightCoordsUtil {
    /** Block light 15 and sky light 15, packed as the game packs them. */
    public static final int FULL_BRIGHT = 15 << 4 | 15 << 20;

    private LightCoordsUtil() {}

    /** The packed light at the position: always full light here, as nothing is drawn. */
    public static int getLightCoords(BlockAndTintGetter level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
