/*
 * Mod entry point that wires everything at construction: it registers content and both config
 * specs, binds the server config, then attaches listeners on the mod bus for payloads,
 * capabilities, IMC and common setup, and on the game bus for level ticks, chunk watches,
 * right-clicks, logouts and server stop. Per-level and per-player state kept by the power grid,
 * cable linking and contents code is released from the unload, logout and stop listeners.
 * Capabilities are registered once per block entity type found in the catalog, with bath bottoms
 * forwarding fluid access to the fixture they face. Other mods can add water supply providers
 * through IMC messages addressed to this mod's id.
 */
package de.ixvenia.dtcfurniture;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.InterModComms;
import de.calsator.neofab.fml.ModContainer;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.fml.config.ModConfig;
import de.calsator.neofab.fml.event.lifecycle.FMLCommonSetupEvent;
import de.calsator.neofab.fml.event.lifecycle.InterModProcessEvent;
import de.calsator.neofab.neoforge.capabilities.Capabilities;
import de.calsator.neofab.neoforge.capabilities.RegisterCapabilitiesEvent;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerEvent;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.level.ChunkWatchEvent;
import de.calsator.neofab.neoforge.event.level.LevelEvent;
import de.calsator.neofab.neoforge.event.server.ServerStoppedEvent;
import de.calsator.neofab.neoforge.event.tick.LevelTickEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;
import de.calsator.neofab.neoforge.network.event.RegisterPayloadHandlersEvent;
import de.ixvenia.dtcfurniture.api.power.PowerTicker;
import de.ixvenia.dtcfurniture.blockentity.FixtureBlockEntity;
import de.ixvenia.dtcfurniture.motion.VanillaOpenings;
import de.ixvenia.dtcfurniture.network.ContentsPayload;
import de.ixvenia.dtcfurniture.network.MovePartPayload;
import de.ixvenia.dtcfurniture.network.OpeningSyncPayload;
import de.ixvenia.dtcfurniture.network.TakeItemPayload;
import de.ixvenia.dtcfurniture.power.LinkManager;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * Mod entry point: registers content, config, payloads, capabilities and
 * event listeners.
 */
@Mod(DtcFurniture.MOD_ID)
public final class DtcFurniture {
    /**
     * Namespace used by id() and the address under which IMC messages to this mod are read in
     * processImc.
     */
    public static final String MOD_ID = "b7_furniture";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DtcFurniture(IEventBus modBus, ModContainer container) {
        ModRegistry.register(modBus);

        container.registerConfig(ModConfig.Type.SYNCED, Config.SERVER_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
        // Runs after both specs are registered; the suppliers it hands over read values only when
        // they are called later.
        Config.bind();

        Bruecke.addListener(modBus, DtcFurniture::registerPayloads, RegisterPayloadHandlersEvent.class);
        Bruecke.addListener(modBus, DtcFurniture::registerCapabilities, RegisterCapabilitiesEvent.class);
        Bruecke.addListener(modBus, DtcFurniture::processImc, InterModProcessEvent.class);

        // Power grid, driven by the level tick.
        Bruecke.addListener(NeoForge.EVENT_BUS,
                event -> PowerTicker.get(event.getLevel()).tick(), LevelTickEvent.Post.class);
        // Drop the level's power state when it unloads.
        Bruecke.addListener(NeoForge.EVENT_BUS, event -> {
            // Only a Level is passed to PowerTicker.forget; any other kind of level object carried
            // by the unload event is skipped.
            if (event.getLevel() instanceof Level level) {
                PowerTicker.forget(level);
            }
        }, LevelEvent.Unload.class);
        // Forget the player's cable linking state on logout.
        Bruecke.addListener(NeoForge.EVENT_BUS,
                event -> LinkManager.forget(event.getEntity().getUUID()),
                PlayerEvent.PlayerLoggedOutEvent.class);
        // VanillaOpenings uses the same pair of events as ContentsService further down: a post
        // level tick and a chunk-sent notification.
        Bruecke.addListener(NeoForge.EVENT_BUS,
                VanillaOpenings::tick, LevelTickEvent.Post.class);
        Bruecke.addListener(NeoForge.EVENT_BUS,
                VanillaOpenings::onChunkSent, ChunkWatchEvent.Sent.class);
        // CitiesWater is referenced only inside this check, so its provider is registered only
        // when the b7_cities mod is loaded.
        if (ModList.get().isLoaded("b7_cities")) {
            de.ixvenia.dtcfurniture.api.water.WaterSupply.register(
                    de.ixvenia.dtcfurniture.compat.CitiesWater::answer);
        }
        // This listener and ContentsService.useOnBlock both use HIGH priority, so both see the
        // right-click before listeners at default priority.
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGH,
                de.ixvenia.dtcfurniture.block.FixtureEvents::rightClick,
                PlayerInteractEvent.RightClickBlock.class);
        Bruecke.addListener(NeoForge.EVENT_BUS,
                de.ixvenia.dtcfurniture.contents.ContentsService::tick, ServerTickEvent.Post.class);
        Bruecke.addListener(NeoForge.EVENT_BUS,
                de.ixvenia.dtcfurniture.contents.ContentsService::chunkSent, ChunkWatchEvent.Sent.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGH,
                de.ixvenia.dtcfurniture.contents.ContentsService::useOnBlock, PlayerInteractEvent.RightClickBlock.class);
        // ContentsService.loggedOut takes a ServerPlayer, so the pattern match skips any other
        // entity the logout event carries.
        Bruecke.addListener(NeoForge.EVENT_BUS, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                de.ixvenia.dtcfurniture.contents.ContentsService.loggedOut(player);
            }
        }, PlayerEvent.PlayerLoggedOutEvent.class);
        Bruecke.addListener(NeoForge.EVENT_BUS,
                event -> de.ixvenia.dtcfurniture.contents.ContentsService.clear(), ServerStoppedEvent.class);
        // registerLootKeyHandler is handed to enqueueWork instead of being called directly in the
        // listener.
        Bruecke.addListener(modBus, event -> event.enqueueWork(
                        de.ixvenia.dtcfurniture.contents.IlBridge::registerLootKeyHandler),
                FMLCommonSetupEvent.class);

        // SelfTest listeners are added only when SelfTest.enabled() returns true.
        if (de.ixvenia.dtcfurniture.test.SelfTest.enabled()) {
            de.ixvenia.dtcfurniture.test.SelfTest.register();
        }

        LOGGER.info("DTC Furniture: {} furniture blocks from the catalog",
                de.ixvenia.dtcfurniture.catalog.Catalog.get().blocks.size());
    }

    /**
     * Builds an identifier in this mod's namespace; for example id("sofa") gives
     * b7_furniture:sofa.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Passed to the payload registrar as the version string for the four payloads registered
     * below.
     */
    private static final String PROTOCOL_VERSION = "3";

    /**
     * MovePart and TakeItem go from client to server and come with handlers; OpeningSync and
     * Contents go to the client and are registered here with their codecs only.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar(PROTOCOL_VERSION)
                .playToServer(MovePartPayload.TYPE, MovePartPayload.CODEC, MovePartPayload::handle)
                .playToServer(TakeItemPayload.TYPE, TakeItemPayload.CODEC, TakeItemPayload::handle)
                .playToClient(OpeningSyncPayload.TYPE, OpeningSyncPayload.CODEC)
                .playToClient(ContentsPayload.TYPE, ContentsPayload.CODEC);
    }

    /**
     * Entries without a block entity key, or whose key was already handled, are skipped before
     * kind is checked, so the first spec seen for a key decides which capability, if any, that
     * type gets. For example, two bath entries sharing one key yield one fluid registration; the
     * second fails seen.add and is skipped. Kinds other than fixture, toilet, bath and transformer
     * fall into the empty default and get none.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Several catalog entries can share one block entity type; each type is registered once.
        java.util.Set<Object> seen = new java.util.HashSet<>();
        for (de.ixvenia.dtcfurniture.catalog.BlockSpec spec : de.ixvenia.dtcfurniture.catalog.Catalog.get().blocks) {
            if (spec.be == null || !seen.add(spec.be)) {
                continue;
            }
            switch (spec.kind) {
                // The cast is unchecked, so every fixture, toilet or bath spec must name a type
                // whose instances are FixtureBlockEntity; the tank comes from head(), not always
                // from the queried block.
                case "fixture", "toilet", "bath" ->
                    event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModRegistry.type(spec.be),
                            (be, side) -> head((FixtureBlockEntity) be).tank());
                // Same unchecked cast for transformers: the named type must produce
                // TransformerBlockEntity instances, whose energy() backs the energy capability.
                case "transformer" ->
                    event.registerBlockEntity(Capabilities.Energy.BLOCK, ModRegistry.type(spec.be),
                            (be, side) -> ((de.ixvenia.dtcfurniture.blockentity.TransformerBlockEntity) be).energy());
                default -> {
                }
            }
        }
    }

    /** The bottom part of a bath forwards to the fixture it faces, which holds the tank. */
    private static FixtureBlockEntity head(FixtureBlockEntity be) {
        BlockState state = be.getBlockState();
        net.minecraft.world.level.Level level = be.getLevel();
        // Forwards only when the block is in a level, its state has BATH_PART equal to BOTTOM, and
        // the neighbour one step along HORIZONTAL_FACING holds a FixtureBlockEntity; a bottom
        // facing north at (0,64,0) returns the fixture at (0,64,-1). In every other case,
        // including a missing or different neighbour, the block entity itself is returned.
        if (level != null && state.hasProperty(de.ixvenia.dtcfurniture.block.FurnitureProps.BATH_PART)
                && state.getValue(de.ixvenia.dtcfurniture.block.FurnitureProps.BATH_PART)
                        == de.ixvenia.dtcfurniture.block.FurnitureProps.BathPart.BOTTOM
                && level.getBlockEntity(be.getBlockPos().relative(
                        state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)))
                        instanceof FixtureBlockEntity head) {
            return head;
        }
        return be;
    }

    /**
     * Water supply providers join through IMC. Message: "water_supply_provider"
     * carrying a BiFunction, or a Supplier handing one over lazily.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void processImc(InterModProcessEvent event) {
        // Each message is handled inside its own try, so a provider that throws is logged and the
        // remaining messages are still processed.
        InterModComms.getMessages(MOD_ID).forEach(message -> {
            if (!"water_supply_provider".equals(message.method())) {
                return;
            }
            try {
                Object provider = message.messageSupplier().get();
                // Only one level of Supplier is unwrapped; a Supplier that returns another
                // Supplier fails the BiFunction check below and is ignored.
                if (provider instanceof java.util.function.Supplier<?> lazy) {
                    provider = lazy.get();
                }
                // The BiFunction is raw, so its parameter and result types are not checked here,
                // which is why the unchecked and rawtypes warnings are suppressed; anything that
                // is not a BiFunction after unwrapping is dropped without a log line.
                if (provider instanceof java.util.function.BiFunction supply) {
                    de.ixvenia.dtcfurniture.api.water.WaterSupply.register(supply);
                    LOGGER.info("DTC Furniture: water supply provider registered by {}", message.senderModId());
                }
            } catch (RuntimeException broken) {
                LOGGER.warn("DTC Furniture: ignored broken water supply provider from {}",
                        message.senderModId(), broken);
            }
        });
    }
}
