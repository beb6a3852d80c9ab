package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.DyeColor;

/** Stand-in for Minecraft's sets of one block in every dye colour (carpets and the like). */
public final class ColorSet {
    private final Map<DyeColor, Block> blocks = new EnumMap<>(DyeColor.class);

    /** Makes one block per colour. */
    ColorSet(Function<DyeColor, Block> factory) {
        for (DyeColor color : DyeColor.values()) blocks.put(color, factory.apply(color));
    }

    /** The block of the dye colour. */
    public Block pick(DyeColor color) {
        return blocks.get(color);
    }
}
