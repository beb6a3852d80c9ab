/*
 * Collects holders with their suppliers for one namespace and fills the registry when its
 * RegisterEvent arrives. register(IEventBus) attaches onRegister once. onRegister skips other
 * registries; for this one it runs each supplier in insertion order, registers and binds the
 * value, then adds the aliases. Blocks and Items override createHolder, so their helpers can cast
 * register's result to DeferredBlock or DeferredItem and build properties carrying the entry's id.
 */
package de.calsator.neofab.neoforge.registries;

import de.calsator.neofab.bus.api.IEventBus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Entries of one namespace for one registry, created in the order they were added when the
 * registry event for that registry reaches the bus the register was attached to.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    /**
     * Insertion-ordered, so values are created and registered in the order they were added. Each
     * key is the holder that gets bound, and each value is its supplier.
     */
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final Map<Identifier, Identifier> aliases = new LinkedHashMap<>();
    private boolean attached;
    /**
     * Set once this register's registry event begins; any register(name, ...) call after that
     * throws.
     */
    private boolean created;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    /** A register for the given registry's entries. */
    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return create(registry.key(), namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    /** A register of data component types. */
    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
        return new DataComponents(registryKey, namespace);
    }

    /** Adds an entry whose value the supplier creates during the registry event. */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (created) throw new IllegalStateException("Cannot add " + name + " after the registry event");
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        // This is a linear scan of the holders' ids. With namespace mod, adding ore twice yields
        // mod:ore both times, so the second call throws.
        if (entries.keySet().stream().anyMatch(h -> h.getId().equals(id))) throw new IllegalArgumentException("Duplicate registration " + id);
        DeferredHolder<T, I> holder = createHolder(ResourceKey.create(registryKey, id));
        entries.put(holder, supplier);
        return holder;
    }

    /**
     * Subclass hook for a more specific holder; the casts in Blocks and Items rely on their
     * overrides.
     */
    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<T> key) {
        return new DeferredHolder<>(key);
    }

    /** Makes an old id resolve to a new one in the registry, applied with the entries. */
    public void addAlias(Identifier from, Identifier to) {
        // A later put with the same from replaces the earlier target. Nothing is checked until
        // onRegister hands the aliases to the registry.
        aliases.put(from, to);
    }

    /** Attaches this register to a mod bus, once. */
    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        attached = true;
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        // The listener receives the event for every registry, so it returns at once for any other
        // key.
        if (!event.getRegistryKey().equals(registryKey)) return;
        // Set before any supplier runs, so a supplier that adds to this register gets
        // IllegalStateException instead of changing the map during the loop.
        created = true;
        @SuppressWarnings("unchecked")
        Registry<T> registry = (Registry<T>) event.getRegistry();
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            // Suppliers run here, not when added, so a supplier may call get on holders whose
            // registry event was posted earlier.
            T value = entry.getValue().get();
            Registry.register(registry, entry.getKey().getId(), value);
            // Binding comes after Registry.register, so get keeps throwing if registering this
            // value fails.
            entry.getKey().bind(value);
        }
        // Aliases go in after all entries, so their targets are already registered. The cast
        // requires the event's registry to be a MappedRegistry.
        aliases.forEach(((MappedRegistry<T>) registry)::addAlias);
    }

    /** A register of blocks whose factories get properties carrying the block's id. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> factory,
                Supplier<BlockBehaviour.Properties> properties) {
            // The properties supplier runs inside the entry supplier, so properties are built only
            // during the registry event and carry the same id the holder has. The cast holds
            // because createHolder below makes a DeferredBlock.
            return (DeferredBlock<B>) this.<B>register(name, () -> factory.apply(properties.get()
                    .setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(namespace(), name)))));
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> factory,
                UnaryOperator<BlockBehaviour.Properties> properties) {
            return registerBlock(name, factory, () -> properties.apply(BlockBehaviour.Properties.of()));
        }

        @Override
        protected <I extends Block> DeferredHolder<Block, I> createHolder(ResourceKey<Block> key) {
            return new DeferredBlock<>(key);
        }
    }

    /** A register of items whose factories get properties carrying the item's id. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory,
                UnaryOperator<Item.Properties> properties) {
            // The id is set before the caller's operator runs, so the operator receives properties
            // that already carry it.
            return (DeferredItem<I>) this.<I>register(name, () -> factory.apply(properties.apply(new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(namespace(), name))))));
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            return registerItem(name, factory, UnaryOperator.identity());
        }

        /** An item that places the block, named like it. */
        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredBlock<?> block) {
            // The item takes the block's path as its name, so block mod:ore gets item mod:ore with
            // the block's description key. block.get() runs only when the item is created.
            return registerItem(block.getId().getPath(), p -> new BlockItem(block.get(), p), Item.Properties::useBlockDescriptionPrefix);
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceKey<Item> key) {
            return new DeferredItem<>(key);
        }
    }

    /** A register of data component types, each built from a fresh builder. */
    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
            super(registryKey, namespace);
        }

        /** Adds a component type that the operator configures on a fresh builder. */
        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(String name,
                UnaryOperator<DataComponentType.Builder<D>> builder) {
            // Every creation calls DataComponentType.builder() anew, so each operator configures a
            // builder no other entry shares.
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }

    protected String namespace() {
        return namespace;
    }
}
