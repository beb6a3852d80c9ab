package com.dtc.cities.city.v5.runtime;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for b7_cities' city decor: places a decor block the city's plan names by its colour
 * (the block's id) and its fields (property names and values in pairs).
 */
public final class V5Decor {
    private V5Decor() {}

    /** Places the decor block at the position; returns the state placed. */
    public static BlockState place(ServerLevel level, BlockPos pos, String colour, String... fields) {
        BlockState state = resolve(colour, fields);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return state;
    }

    /**
     * The block state for the colour and fields: the block's default state with each named
     * property it has set to the value; fields it lacks or values it does not take are left out.
     */
    private static BlockState resolve(String colour, String... fields) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(colour));
        BlockState state = block.defaultBlockState();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            Property<?> property = block.getStateDefinition().getProperty(fields[i]);
            if (property != null) state = with(state, property, fields[i + 1]);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(parsed -> state.setValue(property, parsed)).orElse(state);
    }
}
