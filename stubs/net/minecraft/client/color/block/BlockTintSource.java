package net.minecraft.client.color.block;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's source of a block's tint colour: the colour by state, and the properties it reads. */
public interface BlockTintSource {
    /** The ARGB colour for the state. */
    int color(BlockState state);

    /** The properties whose values change the colour. */
    Set<Property<?>> relevantProperties();
}
