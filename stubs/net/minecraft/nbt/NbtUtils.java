package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's tag helpers. */
public final class NbtUtils {
    private NbtUtils() {}

    /**
     * The block state of a palette entry: the block id under {@code Name} and the property values
     * as strings under {@code Properties}. An unknown block
     * gives air; unknown properties or values are left at the default.
     */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        String name = tag.getString("Name").orElse(null);
        if (name == null) return Blocks.AIR.defaultBlockState();
        Optional<Holder.Reference<Block>> holder;
        try {
            holder = blocks.get(ResourceKey.create(Registries.BLOCK, Identifier.parse(name)));
        } catch (IllegalArgumentException badId) {
            return Blocks.AIR.defaultBlockState();
        }
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties").orElse(null);
        if (properties != null) {
            for (String key : properties.keySet()) {
                Property<?> property = block.getStateDefinition().getProperty(key);
                Optional<String> value = properties.getString(key);
                if (property != null && value.isPresent()) state = withValue(state, property, value.get());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
