package de.ixvenia.dtcdecor.registry;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.neoforge.capabilities.Capabilities;
import de.calsator.neofab.neoforge.capabilities.RegisterCapabilitiesEvent;
import de.calsator.neofab.neoforge.registries.DeferredBlock;
import de.calsator.neofab.neoforge.registries.DeferredHolder;
import de.calsator.neofab.neoforge.registries.DeferredItem;
import de.calsator.neofab.neoforge.registries.DeferredRegister;
import de.calsator.neofab.neoforge.transfer.item.VanillaContainerWrapper;
import de.ixvenia.dtcdecor.DtcDecor;
import de.ixvenia.dtcdecor.block.BlockFactory;
import de.ixvenia.dtcdecor.block.CrateBlockEntity;
import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;
import de.ixvenia.dtcdecor.item.DecorBlockItem;
import de.ixvenia.dtcdecor.spec.BlockSpec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Deferred registers and their eventing.
 *
 * <p>Every block spec gets a block and an item; items are grouped per
 * {@link BlockSpec.Category} into creative tabs. Crates and furniture get
 * block entity types, and crates expose their inventory through
 * {@link VanillaContainerWrapper}.
 */
public final class ModRegistry {

    private ModRegistry() {}

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("b7_decor");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("b7_decor");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "b7_decor");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "b7_decor");

    // Blocks are collected during registration so the types can be built
    // lazily with the block set present.
    private static final List<DeferredBlock<Block>> CRATE_BLOCKS = new ArrayList<>();
    /**
     * Read only when a type's supplier runs, so register() must fill these lists before block
     * entity types are built. Blocks added later are missing from the type.
     */
    private static final List<DeferredBlock<Block>> FURNITURE_BLOCKS = new ArrayList<>();

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FurnitureBlockEntity>> FURNITURE =
            BLOCK_ENTITY_TYPES.register("furniture", () -> new BlockEntityType<>(
                    FurnitureBlockEntity::new,
                    FURNITURE_BLOCKS.stream().map(DeferredHolder::get).collect(Collectors.toUnmodifiableSet())));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrateBlockEntity>> CRATE =
            BLOCK_ENTITY_TYPES.register("crate", () -> new BlockEntityType<>(
                    CrateBlockEntity::new,
                    CRATE_BLOCKS.stream().map(DeferredHolder::get).collect(Collectors.toUnmodifiableSet())));

    /** Register everything on the given (neofab) mod bus. */
    public static void register(IEventBus modBus, List<BlockSpec> specs) {
        // Blocks look each other up by id only when built, so a block may
        // reference one registered after it.
        Map<String, DeferredBlock<Block>> byId = new HashMap<>();
        Map<BlockSpec.Category, List<DeferredItem<BlockItem>>> byTab = new EnumMap<>(BlockSpec.Category.class);
        for (BlockSpec spec : specs) {
            // The id lookup runs when the block is built, after the loop has filled byId. An id
            // that no spec registers fails with a NullPointerException.
            DeferredBlock<Block> block = BLOCKS.registerBlock(
                    spec.id(),
                    properties -> BlockFactory.create(spec, properties, id -> byId.get(id).get()),
                    () -> BlockFactory.properties(spec));
            byId.put(spec.id(), block);
            // Crate and furniture are exclusive: a crate spec never joins the furniture type, even
            // if furniture() is true.
            if (spec.kind() == BlockSpec.Kind.CRATE) {
                CRATE_BLOCKS.add(block);
            } else if (spec.furniture()) {
                FURNITURE_BLOCKS.add(block);
            }
            // Door specs get the double-high item; every other kind gets the plain one.
            DeferredItem<BlockItem> item = ITEMS.registerItem(spec.id(), properties ->
                    spec.kind() == BlockSpec.Kind.DOOR
                            ? new DecorBlockItem.DoubleHigh(block.get(), properties.useBlockDescriptionPrefix())
                            : new DecorBlockItem(block.get(), properties.useBlockDescriptionPrefix()));
            // Within a tab, items keep the order of the spec list.
            byTab.computeIfAbsent(spec.category(), c -> new ArrayList<>()).add(item);
        }

        // Tabs are added before the registers attach to the bus, like every other entry.
        registerTabs(byTab);

        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        TABS.register(modBus);
        modBus.addListener(RegisterCapabilitiesEvent.class, ModRegistry::registerCapabilities);
    }

    /** One tab per non-empty category, each sorted after the previous one
     *  in enum order. */
    private static void registerTabs(Map<BlockSpec.Category, List<DeferredItem<BlockItem>>> byTab) {
        Identifier previous = null;
        for (BlockSpec.Category category : BlockSpec.Category.values()) {
            List<DeferredItem<BlockItem>> items = byTab.get(category);
            // A category without specs gets no tab and drops out of the chain, so the next tab
            // sorts after the last one that exists.
            if (items == null) {
                continue;
            }
            // Final copy for the lambda. The first tab has no predecessor and is not ordered.
            final Identifier after = previous;
            TABS.register(category.id(), () -> {
                CreativeModeTab.Builder builder = Bruecke.creativeTabBuilder()
                        .title(Component.translatable("itemGroup.b7_decor." + category.id()))
                        // The first item of the category is the tab icon.
                        .icon(() -> items.get(0).toStack())
                        .displayItems((parameters, output) ->
                                items.forEach(item -> output.accept(item)));
                if (after != null) {
                    Bruecke.withTabsAfter(builder, after);
                }
                return builder.build();
            });
            previous = DtcDecor.id(category.id());
        }
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Crates only. The side is ignored, so every face exposes the same inventory.
        event.registerBlockEntity(Capabilities.Item.BLOCK, CRATE.get(), (be, side) -> VanillaContainerWrapper.of(be));
    }

    /** Let worlds load against old registry ids; returns the number of
     *  aliases added. */
    public static int addLegacyAliases(List<BlockSpec> specs, String legacyNamespace) {
        for (BlockSpec spec : specs) {
            // Only the namespace changes; the path stays the spec id.
            Identifier oldId = Identifier.fromNamespaceAndPath(legacyNamespace, spec.id());
            BLOCKS.addAlias(oldId, DtcDecor.id(spec.id()));
            ITEMS.addAlias(oldId, DtcDecor.id(spec.id()));
        }
        // The crate block entity type had the legacy id "acrate".
        BLOCK_ENTITY_TYPES.addAlias(Identifier.fromNamespaceAndPath(legacyNamespace, "acrate"), CRATE.getId());
        // Two aliases per spec plus the crate type: 10 specs return 21, and an empty list returns
        // 1.
        return specs.size() * 2 + 1;
    }
}
