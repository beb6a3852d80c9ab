package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * Stand-in for Minecraft's built-in registries, in the order the loader fills them: sounds and
 * fluids first, blocks before entity types and items, block entity types after them.
 */
public final class BuiltInRegistries {
    private static final Map<Identifier, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final Registry<Fluid> FLUID = create(Registries.FLUID, Identifier.withDefaultNamespace("empty"));
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, Identifier.withDefaultNamespace("air"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, null);
    public static final Registry<Item> ITEM = create(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);

    private BuiltInRegistries() {}

    /** Creates a registry and adds it to the ones the loader fills (the loader's own registries use this too). */
    public static <T> Registry<T> create(ResourceKey<Registry<T>> key, Identifier defaultId) {
        Registry<T> registry = new MappedRegistry<>(key, defaultId);
        REGISTRIES.put(key.identifier(), registry);
        return registry;
    }

    /** Every registry, in loading order. */
    public static Iterable<Registry<?>> all() {
        return REGISTRIES.values();
    }

    /** The registry with the given key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> get(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.get(key.identifier());
    }
}
