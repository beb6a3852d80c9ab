/*
 * Builds the mod's game content from the bundled catalog and queues it on deferred registers.
 * register(bus) walks Catalog.get().blocks in order and creates a block per spec, an item when the
 * spec has one, and groups specs by block entity kind so that one BlockEntityType is built per
 * kind. When the refurbished_furniture mod is absent, it also maps the catalog's old ids onto
 * these entries. BLOCK_MAP, ITEM_MAP and BE_MAP are filled only inside register. The tab contents,
 * type(), blockLookup() and item() therefore work only after register has run, because a missing
 * key yields null and the following get() throws.
 */
package de.ixvenia.dtcfurniture.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.neoforge.registries.DeferredBlock;
import de.calsator.neofab.neoforge.registries.DeferredHolder;
import de.calsator.neofab.neoforge.registries.DeferredItem;
import de.calsator.neofab.neoforge.registries.DeferredRegister;
import de.ixvenia.dtcfurniture.DtcFurniture;
import de.ixvenia.dtcfurniture.block.BathBlock;
import de.ixvenia.dtcfurniture.block.CabinetryBlock;
import de.ixvenia.dtcfurniture.block.ChairBlock;
import de.ixvenia.dtcfurniture.block.ConnectingBlock;
import de.ixvenia.dtcfurniture.block.CookerBlock;
import de.ixvenia.dtcfurniture.block.DeviceBlock;
import de.ixvenia.dtcfurniture.block.DisplayBlock;
import de.ixvenia.dtcfurniture.block.FixtureBlock;
import de.ixvenia.dtcfurniture.block.FridgeBlock;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.block.GeneratorBlock;
import de.ixvenia.dtcfurniture.block.HedgeBlock;
import de.ixvenia.dtcfurniture.block.LatticeFenceBlock;
import de.ixvenia.dtcfurniture.block.LatticeGateBlock;
import de.ixvenia.dtcfurniture.block.SeatBlock;
import de.ixvenia.dtcfurniture.block.SofaBlock;
import de.ixvenia.dtcfurniture.block.StorageBlock;
import de.ixvenia.dtcfurniture.block.TableBlock;
import de.ixvenia.dtcfurniture.block.ToiletBlock;
import de.ixvenia.dtcfurniture.block.TrampolineBlock;
import de.ixvenia.dtcfurniture.blockentity.CookerBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.DeviceBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.DisplayBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.FixtureBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.GeneratorBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.PoweredStorageBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.TransformerBlockEntity;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;
import de.ixvenia.dtcfurniture.catalog.Catalog;
import de.ixvenia.dtcfurniture.entity.SeatEntity;
import de.ixvenia.dtcfurniture.item.FurnitureBlockItem;
import de.ixvenia.dtcfurniture.item.ToolItem;
import de.ixvenia.dtcfurniture.item.WrenchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** Registers blocks, items, block entities, entities, data components and creative tabs from the
 *  bundled catalog. */
public final class ModRegistry {
    /**
     * Every register below uses the b7_furniture namespace. The alias code compares targets
     * against that same string to decide whether a target is one of this mod's blocks.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("b7_furniture");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("b7_furniture");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "b7_furniture");
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "b7_furniture");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "b7_furniture");
    /** Pass-through component types that keep old Refurbished Furniture item data loadable under
     *  the aliased ids registered below. */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "b7_furniture");

    /**
     * Both legacy component types are built by legacyData, so they differ only in their registry
     * path.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Dynamic<?>>> LEGACY_PALETTE_IMAGE =
            COMPONENTS.registerComponentType("legacy_palette_image", ModRegistry::legacyData);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Dynamic<?>>> LEGACY_PACKAGE_INFO =
            COMPONENTS.registerComponentType("legacy_package_info", ModRegistry::legacyData);

    /**
     * Codec.PASSTHROUGH keeps the value as a Dynamic, so the old item data is read and written
     * back in whatever shape it had. The same codec is wrapped for network sync so clients receive
     * the data unchanged.
     */
    private static DataComponentType.Builder<Dynamic<?>> legacyData(DataComponentType.Builder<Dynamic<?>> b) {
        Codec<Dynamic<?>> codec = Codec.PASSTHROUGH;
        return b.persistent(codec).networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(codec));
    }

    /**
     * Keyed by bare spec id and filled in catalog order during register. ITEM_MAP gets an entry
     * only for specs with hasItem, so looking up an item-less id there returns null.
     */
    public static final Map<String, DeferredBlock<Block>> BLOCK_MAP = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<? extends Item>> ITEM_MAP = new LinkedHashMap<>();

    /** One {@link BlockEntityType} per distinct be kind, built from the blocks that use it. */
    private static final Map<String, DeferredHolder<BlockEntityType<?>, BlockEntityType<?>>> BE_MAP = new HashMap<>();

    /**
     * The four tools register at class initialization, ahead of the catalog items. Each stacks to
     * 1, and only the knife has durability (250 uses).
     */
    public static final DeferredItem<WrenchItem> WRENCH =
            ITEMS.registerItem("wrench", WrenchItem::new, p -> p.stacksTo(1));
    public static final DeferredItem<ToolItem> KITCHEN_KNIFE =
            ITEMS.registerItem("kitchen_knife", ToolItem::new, p -> p.stacksTo(1).durability(250));
    public static final DeferredItem<ToolItem> SPATULA =
            ITEMS.registerItem("spatula", ToolItem::new, p -> p.stacksTo(1));
    public static final DeferredItem<ToolItem> REMOTE =
            ITEMS.registerItem("television_remote", ToolItem::new, p -> p.stacksTo(1));

    /** Invisible seat entity; never saved and not summonable. */
    public static final DeferredHolder<EntityType<?>, EntityType<SeatEntity>> SEAT =
            ENTITIES.register("seat", () -> EntityType.Builder.of(SeatEntity::new, MobCategory.MISC)
                    .sized(0.001F, 0.001F).noSave().noSummon().clientTrackingRange(10).updateInterval(Integer.MAX_VALUE)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            DtcFurniture.id("seat"))));

    private ModRegistry() {}

    /**
     * Fills the three maps, queues aliases and creative tabs, then hands each register, including
     * ModSounds.SOUNDS, to the bus.
     */
    public static void register(IEventBus bus) {
        Catalog catalog = Catalog.get();
        // Group block entities per kind while blocks register.
        Map<String, List<String>> beGroups = new LinkedHashMap<>();
        for (BlockSpec spec : catalog.blocks) {
            // The block is given a factory and a properties supplier rather than an instance. The
            // item lambda below calls block.get() only when the item itself is constructed, which
            // requires the block to exist by then.
            DeferredBlock<Block> block =
                    BLOCKS.registerBlock(spec.id, p -> create(spec, p), () -> properties(spec));
            BLOCK_MAP.put(spec.id, block);
            if (spec.hasItem) {
                DeferredItem<? extends Item> item = ITEMS.registerItem(spec.id,
                        p -> new FurnitureBlockItem(block.get(), p, spec), p -> p.useBlockDescriptionPrefix());
                ITEM_MAP.put(spec.id, item);
            }
            if (spec.be != null) {
                // beGroups is a LinkedHashMap, so groups keep first-seen order. For example, specs
                // a(be=fixture), b(be=fixture) and c(be=device) give {fixture:[a,b], device:[c]}.
                beGroups.computeIfAbsent(spec.be, k -> new ArrayList<>()).add(spec.id);
            }
        }

        // Build one block entity type per kind.
        for (Map.Entry<String, List<String>> group : beGroups.entrySet()) {
            String kind = group.getKey();
            // The factory is chosen from the first spec in the group only. Every block sharing a
            // be kind therefore gets the block entity class of that first spec's kind: if it is a
            // "toilet", FixtureBlockEntity is used for the whole group.
            Factory factory = factoryFor(catalog.byId.get(group.getValue().get(0)));
            List<String> ids = group.getValue();
            // Both the valid-block set and the factory are deferred. The set resolves the grouped
            // blocks when the type is built, and each new block entity asks type(kind) for the
            // registered type at creation time.
            BE_MAP.put(kind, BLOCK_ENTITIES.register(kind, () ->
                    new BlockEntityType<>((pos, state) -> factory.create(type(kind), pos, state),
                            Set.copyOf(ids.stream().map(id -> BLOCK_MAP.get(id).get()).toList()))));
        }

        // Backward-compatible ids, only when Refurbished Furniture is not loaded. Aliases in the
        // energizedfurniture namespace are skipped while that mod is loaded. A target spec in this
        // mod's namespace gets a block alias; an item alias is added unless that spec has no item.
        if (!ModList.get().isLoaded("refurbished_furniture")) {
            for (Map.Entry<String, String> a : catalog.aliases.entrySet()) {
                Identifier alias = Identifier.parse(a.getKey());
                Identifier target = Identifier.parse(a.getValue());
                if (alias.getNamespace().equals("energizedfurniture") && ModList.get().isLoaded("energizedfurniture")) continue;
                // ts is non-null only when the target is in this mod's namespace and its path is a
                // catalog id.
                BlockSpec ts = target.getNamespace().equals("b7_furniture")
                        ? catalog.byId.get(target.getPath()) : null;
                if (ts != null) BLOCKS.addAlias(alias, target); // block alias
                // Traced: a target of b7_furniture:oak_chair whose spec has an item gets both
                // aliases. A b7_furniture spec without an item gets only the block alias, and a
                // target in another namespace gets only the item alias.
                if (ts == null || ts.hasItem) ITEMS.addAlias(alias, target); // item alias
            }
            // Old Refurbished Furniture item components, aliased to the pass-through types above.
            COMPONENTS.addAlias(Identifier.fromNamespaceAndPath("refurbished_furniture", "palette_image"),
                    DtcFurniture.id("legacy_palette_image"));
            // After these aliases, old component keys decode through the pass-through codec
            // instead of being unknown.
            COMPONENTS.addAlias(Identifier.fromNamespaceAndPath("refurbished_furniture", "package_info"),
                    DtcFurniture.id("legacy_package_info"));

            // Old block-entity ids, skipped for energizedfurniture the same way as block ids.
            for (Map.Entry<String, String> e : catalog.blockEntityAliases.entrySet()) {
                // Both the key and the value are parsed as full identifiers, so catalog entries
                // must carry their namespace.
                Identifier alias = Identifier.parse(e.getKey());
                if (alias.getNamespace().equals("energizedfurniture") && ModList.get().isLoaded("energizedfurniture")) continue;
                BLOCK_ENTITIES.addAlias(alias, Identifier.parse(e.getValue()));
            }
        }

        // Only suppliers are queued here. The displayItems lambda reads ITEM_MAP later, when tab
        // contents are built, by which point the items exist.
        registerTabs();

        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ENTITIES.register(bus);
        TABS.register(bus);
        COMPONENTS.register(bus);
        // Touching ModSounds.SOUNDS loads ModSounds, whose static initializer queues every sound
        // before this register call.
        ModSounds.SOUNDS.register(bus);
    }

    /**
     * This is an unchecked cast to whatever T the caller expects. An unknown kind makes BE_MAP.get
     * return null and throws, so hasType can be checked first.
     */
    public static <T extends BlockEntity> BlockEntityType<T> type(String kind) {
        return (BlockEntityType<T>) BE_MAP.get(kind).get();
    }

    /**
     * This is true only for kinds used by at least one spec, and only after register has run.
     */
    public static boolean hasType(String kind) {
        return BE_MAP.containsKey(kind);
    }

    /**
     * PENDING holds the spec while the constructor runs, so constructors that take only properties
     * can still read it. The finally clears it even when a constructor throws, so the next block
     * never sees a stale spec.
     */
    private static Block create(BlockSpec spec, BlockBehaviour.Properties p) {
        FurnitureBlock.PENDING.set(spec);
        try {
            // Kinds not listed fall through to a plain FurnitureBlock. Fence, gate and hedge also
            // receive the spec directly. Stove and microwave share StorageBlock here but get
            // PoweredStorageBlockEntity in factoryFor.
            return switch (spec.kind) {
                case "chair" -> new ChairBlock(p);
                case "table" -> new TableBlock(p);
                case "storage", "stove", "microwave" -> new StorageBlock(p);
                case "cabinetry" -> new CabinetryBlock(p);
                case "fridge" -> new FridgeBlock(p);
                case "fixture" -> new FixtureBlock(p);
                case "toilet" -> new ToiletBlock(p);
                case "bath" -> new BathBlock(p);
                case "sofa" -> new SofaBlock(p);
                case "desk" -> new ConnectingBlock(p);
                case "fence" -> new LatticeFenceBlock(p, spec);
                case "gate" -> new LatticeGateBlock(p, spec);
                case "hedge" -> new HedgeBlock(p, spec);
                case "stool" -> new SeatBlock(p);
                case "light", "fan", "switch", "doorbell", "screen", "workbench" -> new DeviceBlock(p);
                case "generator", "transformer" -> new GeneratorBlock(p);
                case "grill", "pan", "toaster" -> new CookerBlock(p);
                case "display" -> new DisplayBlock(p);
                case "trampoline" -> new TrampolineBlock(p);
                default -> new FurnitureBlock(p);
            };
        } finally {
            FurnitureBlock.PENDING.remove();
        }
    }

    /**
     * Explosion resistance is twice the hardness; for example, a strength of 2.5 gives resistance
     * 5.0. Every block is non-occluding and never conducts redstone, suffocates or blocks view.
     */
    private static BlockBehaviour.Properties properties(BlockSpec spec) {
        var p = BlockBehaviour.Properties.of()
                .strength(spec.strength, spec.strength * 2f)
                .sound(sound(spec.sound))
                .mapColor(mapColor(spec))
                .noOcclusion()
                .isRedstoneConductor((s, g, pos) -> false)
                .isSuffocating((s, g, pos) -> false)
                .isViewBlocking((s, g, pos, sh) -> false);
        // Only wood and wool sounds make a block catch fire from lava. The equals calls are
        // written so that a null sound is tolerated here.
        if ("wood".equals(spec.sound) || "wool".equals(spec.sound)) p = p.ignitedByLava();
        // POPPED makes hedges break instead of being moved by pistons.
        if ("hedge".equals(spec.kind)) p = p.pushReaction(PushReaction.POPPED);
        // Powered blocks emit the catalog light level; fans with a LIT property only while lit.
        int light = spec.light;
        if (light > 0) {
            // A state without POWERED, or with POWERED false, gives 0. When powered, the catalog
            // light applies unless the block is a fan with LIT set to false. So a fan that is
            // powered but unlit gives 0, while any other kind gives light whatever its LIT value.
            p = p.lightLevel(s -> s.hasProperty(BlockStateProperties.POWERED)
                    && s.getValue(BlockStateProperties.POWERED)
                    && (!s.hasProperty(BlockStateProperties.LIT)
                        || s.getValue(BlockStateProperties.LIT)
                        || !"fan".equals(spec.kind)) ? light : 0);
        } else if (spec.has("lit")) {
            // This branch is reached only when the catalog light is 0 or less, so lit-capable
            // specs get a fixed level of 7 while LIT is true.
            p = p.lightLevel(s -> s.hasProperty(BlockStateProperties.LIT)
                    && s.getValue(BlockStateProperties.LIT) ? 7 : 0);
        } else if ("screen".equals(spec.kind) || "generator".equals(spec.kind)
                || "transformer".equals(spec.kind)) {
            // Powered screens, generators and transformers glow.
            p = p.lightLevel(s -> s.hasProperty(BlockStateProperties.POWERED)
                    && s.getValue(BlockStateProperties.POWERED) ? 6 : 0);
        }
        return p;
    }

    /**
     * Switching on a null string throws NullPointerException, so spec.sound must be set. Any
     * unlisted value falls back to wood, and "grass" uses the azalea leaves sound.
     */
    private static SoundType sound(String s) {
        return switch (s) {
            case "metal" -> SoundType.METAL;
            case "stone" -> SoundType.STONE;
            case "wool" -> SoundType.WOOL;
            case "glass" -> SoundType.GLASS;
            case "grass" -> SoundType.AZALEA_LEAVES;
            default -> SoundType.WOOD;
        };
    }

    /**
     * This is keyed on the same sound string as sound(), so the sound and the map color stay
     * paired. Stone maps to QUARTZ and glass to NONE.
     */
    private static MapColor mapColor(BlockSpec spec) {
        return switch (spec.sound) {
            case "metal" -> MapColor.METAL;
            case "stone" -> MapColor.QUARTZ;
            case "wool" -> MapColor.WOOL;
            case "grass" -> MapColor.PLANT;
            case "glass" -> MapColor.NONE;
            default -> MapColor.WOOD;
        };
    }

    /**
     * The parameter order matches the block entity constructors, so constructor references fit
     * directly.
     */
    @FunctionalInterface
    private interface Factory {
        BlockEntity create(BlockEntityType<?> type,
                           BlockPos pos,
                           BlockState state);
    }

    /**
     * This is called only with the first spec of each block entity group. Every unlisted kind,
     * such as light, fan or screen, gets DeviceBlockEntity.
     */
    private static Factory factoryFor(BlockSpec spec) {
        return switch (spec.kind) {
            case "storage" -> StorageBlockEntity::new;
            case "fridge", "stove", "microwave" -> PoweredStorageBlockEntity::new;
            case "fixture", "toilet", "bath" -> FixtureBlockEntity::new;
            case "generator" -> GeneratorBlockEntity::new;
            case "transformer" -> TransformerBlockEntity::new;
            case "grill", "pan", "toaster" -> CookerBlockEntity::new;
            case "display" -> DisplayBlockEntity::new;
            default -> DeviceBlockEntity::new;
        };
    }

    // ---- Creative tabs ----
    private static void registerTabs() {
        // The three predicates split the catalog exactly: kitchen/bath family takes precedence,
        // then a non-null power goes to power, and everything else goes to furniture. For example,
        // a fridge spec with power set appears only in the kitchen tab.
        tab("furniture", "living", s -> !isKitchenBath(s) && s.power == null);
        tab("kitchen", "kitchen", ModRegistry::isKitchenBath);
        tab("power", "power", s -> s.power != null && !isKitchenBath(s));
    }

    /**
     * The switch throws on a null family, so every spec needs one.
     */
    private static boolean isKitchenBath(BlockSpec spec) {
        return switch (spec.family) {
            case "kitchen_cabinetry", "kitchen_drawer", "kitchen_storage_cabinet", "kitchen_sink",
                 "toilet", "basin", "bath", "fridge", "stove", "microwave", "toaster",
                 "range_hood", "frying_pan", "plate", "cutting_board" -> true;
            default -> false;
        };
    }

    private static void tab(String id, String contentsName, Predicate<BlockSpec> filter) {
        // The furniture tab uses the bare key, and the other tabs append their id.
        String key = "furniture".equals(id) ? "itemGroup.b7_furniture" : "itemGroup.b7_furniture." + id;
        TABS.register(id, () -> Bruecke.creativeTabBuilder()
                .title(Component.translatable(key))
                .icon(() -> new ItemStack(iconFor(id)))
                .displayItems((params, out) -> {
                    // The catalog is reread each time the contents are built, in catalog order.
                    // The hasItem check guarantees that ITEM_MAP holds the id.
                    for (BlockSpec spec : Catalog.get().blocks) {
                        if (spec.hasItem && filter.test(spec)) out.accept(ITEM_MAP.get(spec.id).get());
                    }
                    // Tools are appended after the catalog items of their tab.
                    if ("power".equals(id)) out.accept(WRENCH.get());
                    if ("kitchen".equals(id)) {
                        out.accept(KITCHEN_KNIFE.get());
                        out.accept(SPATULA.get());
                    }
                    if ("furniture".equals(id)) out.accept(REMOTE.get());
                })
                .build());
    }

    /**
     * The icons depend on these three catalog ids having items. If one is missing, a null lookup
     * throws when the icon is built.
     */
    private static Item iconFor(String tab) {
        return switch (tab) {
            case "kitchen" -> ITEM_MAP.get("light_stove").get();
            case "power" -> ITEM_MAP.get("light_electricity_generator").get();
            default -> ITEM_MAP.get("oak_chair").get();
        };
    }

    /** Block lookup by bare id. */
    public static Function<String, Block> blockLookup() {
        // The map lookup happens on each call, so the function can be created early but must be
        // used only after register. Unknown ids throw.
        return id -> BLOCK_MAP.get(id).get();
    }

    /** Item lookup by bare id. */
    public static Supplier<Item> item(String id) {
        // The id is resolved when get() is called, so the supplier can be created before register
        // runs.
        return () -> ITEM_MAP.get(id).get();
    }
}
