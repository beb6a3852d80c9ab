package de.ixvenia.dtcruinwerk;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.ModContainer;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.fml.event.lifecycle.FMLCommonSetupEvent;
import de.calsator.neofab.neoforge.network.event.RegisterPayloadHandlersEvent;
import de.calsator.neofab.neoforge.registries.DeferredBlock;
import de.calsator.neofab.neoforge.registries.DeferredHolder;
import de.calsator.neofab.neoforge.registries.DeferredItem;
import de.calsator.neofab.neoforge.registries.DeferredRegister;
import de.ixvenia.dtcruinwerk.compat.LootCompat;
import de.ixvenia.dtcruinwerk.contents.ContentsPayload;
import de.ixvenia.dtcruinwerk.contents.ContentsService;
import de.ixvenia.dtcruinwerk.contents.IlScreens;
import de.ixvenia.dtcruinwerk.contents.TakeItemPayload;
import de.ixvenia.dtcruinwerk.loot.NativeLoot;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;
import de.ixvenia.dtcruinwerk.motion.MovePartPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

import org.slf4j.Logger;

/**
 * The shell: turns the bundled catalog into a registered prop set.
 *
 * <p>Every prop gets a block; every prop that is not a stand-in also gets an item, shown in the creative tab.
 */
@Mod(DtcRuinwerk.MODID)
public final class DtcRuinwerk {

    public static final String MODID = "b7_ruins";
    /** The old decorations mod's namespace, whose ids are redirected to Ruinwerk props. */
    public static final String LEGACY_NAMESPACE = "zcraft_decorations";

    static final Logger LOG = LogUtils.getLogger();
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    /**
     * Kept in catalog order; the first item becomes the creative tab icon.
     */
    static final List<DeferredItem<RuinwerkItem>> ALL_ITEMS = new ArrayList<>();
    /** Every moving prop: the blocks the motion block entity attaches to. */
    static final List<DeferredBlock<RuinwerkBlock>> MOVING = new ArrayList<>();

    /**
     * The one block entity all moving props share, valid for every block in {@link #MOVING}.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MotionBlockEntity>> MOTION =
            BLOCK_ENTITIES.register("furniture_motion", () -> new BlockEntityType<>(MotionBlockEntity::new,
                    Set.copyOf(MOVING.stream().<RuinwerkBlock>map(DeferredBlock::get).toList())));

    public DtcRuinwerk(IEventBus bus, ModContainer container) {
        // Parsed during construction, so a broken bundled catalog fails mod loading here.
        var catalog = Catalog.load();
        int retained = 0;
        for (var entry : catalog.blocks) {
            var block = BLOCKS.registerBlock(entry.id(),
                    properties -> entry.moving() ? new RuinwerkMovingBlock(properties, entry) : new RuinwerkBlock(properties, entry),
                    properties -> properties(properties, entry));
            if (entry.moving()) {
                MOVING.add(block);
            }
            if (entry.legacyTwin()) {
                // A stand-in: no item of its own and no creative-tab entry.
                retained++;
            } else {
                ALL_ITEMS.add(ITEMS.registerItem(entry.id(),
                        properties -> new RuinwerkItem(block.get(), properties, entry),
                        properties -> properties.useBlockDescriptionPrefix()));
            }
        }

        TABS.register("main", () -> Bruecke.creativeTabBuilder()
                .title(Component.translatable("itemGroup.b7_ruins"))
                .icon(() -> new ItemStack(ALL_ITEMS.get(0).get()))
                .displayItems((parameters, output) -> ALL_ITEMS.forEach(item -> output.accept(item.get())))
                .build());

        registerLegacyAliases(catalog);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
        BLOCK_ENTITIES.register(bus);
        Bruecke.addListener(bus, DtcRuinwerk::registerPayloads, RegisterPayloadHandlersEvent.class);
        Bruecke.addListener(bus, DtcRuinwerk::commonSetup, FMLCommonSetupEvent.class);
        ContentsService.install();
        IlScreens.install();
        LOG.info("DTC Ruinwerk: {} props registered ({} hidden stand-ins fitted to old structures)",
                catalog.blocks.size() - retained, retained);
        // Only the wording of the log line depends on NativeLoot.active().
        LOG.info("DTC Ruinwerk: furniture search handled by {}", NativeLoot.active()
                ? "Ruinwerk itself - doors, lids and drawers open by click, drag or VR hand (DTC Immersive Loot not installed)"
                : "DTC Immersive Loot (Ruinwerk moves the parts and shows opened contents)");
    }

    /**
     * Redirects retired ids of this mod and, unless the old mod is installed, its legacy ids to the current
     * props, for both blocks and items.
     */
    private static void registerLegacyAliases(Catalog catalog) {
        // Stand-ins have no item of their own, so the item alias points at their base.
        var twinBases = new java.util.HashMap<String, String>();
        for (var entry : catalog.blocks) {
            if (entry.legacyTwin()) {
                twinBases.put(entry.id(), entry.base());
            }
        }

        // Retired ids of this mod point at their replacements (blocks and items).
        catalog.retiredBlocks.forEach((oldPath, newPath) -> {
            var oldId = Identifier.fromNamespaceAndPath(MODID, oldPath);
            var target = newPath.indexOf(':') >= 0 ? Identifier.parse(newPath) : Identifier.fromNamespaceAndPath(MODID, newPath);
            alias(oldId, target, twinBases);
        });

        // Retired-id aliases above are still added when the old mod is installed; only the legacy
        // namespace is skipped.
        if (ModList.get().isLoaded(LEGACY_NAMESPACE)) {
            // The old mod is installed and owns these ids.
            LOG.warn("DTC Ruinwerk: {} is installed - legacy id redirection disabled.", LEGACY_NAMESPACE);
            return;
        }
        int count = 0;
        for (var entry : catalog.legacyBlocks.entrySet()) {
            var oldId = Identifier.fromNamespaceAndPath(LEGACY_NAMESPACE, entry.getKey());
            // A value with a namespace is taken as is; otherwise it names a prop of this mod.
            var target = entry.getValue().indexOf(':') >= 0
                    ? Identifier.parse(entry.getValue())
                    : Identifier.fromNamespaceAndPath(MODID, entry.getValue());
            alias(oldId, target, twinBases);
            count++;
        }
        LOG.info("DTC Ruinwerk: {} legacy ids redirected", count);
    }

    /** Points the old id at the target, the block directly and the item at a stand-in's base. */
    private static void alias(Identifier oldId, Identifier target, java.util.Map<String, String> twinBases) {
        BLOCKS.addAlias(oldId, target);
        var model = MODID.equals(target.getNamespace()) ? twinBases.getOrDefault(target.getPath(), target.getPath()) : target.getPath();
        ITEMS.addAlias(oldId, Identifier.fromNamespaceAndPath(target.getNamespace(), model));
    }

    private static BlockBehaviour.Properties properties(BlockBehaviour.Properties properties, Catalog.Entry entry) {
        properties.noOcclusion()
                .strength(entry.strength(), Math.max(1F, entry.strength() * 2F))
                .sound(sound(entry.sound()))
                .mapColor(color(entry.sound()))
                .pushReaction(PushReaction.IMMOVEABLE)
                // Props never suffocate and never block the view.
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos, predicate) -> false);
        if (!entry.collide()) {
            // Props with "collide" false get no collision box at all.
            properties.noCollision();
        }
        if (entry.light() > 0) {
            // A light of 0 or less sets no light level. Otherwise every state of the block emits
            // the same level.
            int level = entry.light();
            properties.lightLevel(state -> level);
        }
        return properties;
    }

    private static SoundType sound(String name) {
        return switch (name) {
            case "wood" -> SoundType.WOOD;
            case "stone" -> SoundType.STONE;
            case "wool" -> SoundType.WOOL;
            case "glass" -> SoundType.GLASS;
            case "grass" -> SoundType.GRASS;
            case "sand" -> SoundType.SAND;
            // Any unrecognised sound name falls back to metal, which matches the EMPTY entry.
            default -> SoundType.METAL;
        };
    }

    private static MapColor color(String name) {
        return switch (name) {
            case "wood" -> MapColor.WOOD;
            case "stone" -> MapColor.STONE;
            case "wool" -> MapColor.WOOL;
            case "sand" -> MapColor.SAND;
            case "grass" -> MapColor.PLANT;
            // "grass" maps to the plant map color; there is no grass color here.
            default -> MapColor.METAL;
        };
    }

    /**
     * Installs the loot integration only when b7_loot is loaded; a linkage failure is logged, not fatal.
     */
    private static void installLootIntegration() {
        if (ModList.get().isLoaded("b7_loot")) {
            try {
                LootCompat.install();
            } catch (LinkageError error) {
                LOG.warn("DTC Ruinwerk: DTC Immersive Loot integration unavailable: {}", error.toString());
            }
        }
    }

    /**
     * Registers the payloads on network version "2".
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version string. Changing a payload's codec
        // calls for a new version.
        event.registrar("2")
                .playToServer(MovePartPayload.TYPE, MovePartPayload.CODEC, (payload, context) -> MovePartPayload.handle(payload, context))
                .playToServer(TakeItemPayload.TYPE, TakeItemPayload.CODEC, (payload, context) -> TakeItemPayload.handle(payload, context))
                .playToClient(ContentsPayload.TYPE, ContentsPayload.CODEC, (payload, context) -> ContentsPayload.handle(payload, context));
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // Queued through enqueueWork rather than run directly inside the setup event handler.
        event.enqueueWork(DtcRuinwerk::installLootIntegration);
    }
}
