/*
 * Builds the client side when the mod is constructed on the client: renderer, model, tint and
 * payload registration on the mod bus, and render-state extraction, geometry submission, input
 * handling, a per-tick update and a logout cache wipe on the game bus. Test and gallery hooks
 * register only when their enabled checks pass. renderers registers one block entity renderer per
 * distinct type whose catalog kind draws something, and tints colours every tank block by its
 * DIRTY property.
 */
package de.ixvenia.dtcfurniture.client;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.ModContainer;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.neoforge.client.event.ClientPlayerNetworkEvent;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.EntityRenderersEvent;
import de.calsator.neofab.neoforge.client.event.ExtractLevelRenderStateEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.client.event.ModelEvent;
import de.calsator.neofab.neoforge.client.event.RegisterColorHandlersEvent;
import de.calsator.neofab.neoforge.client.event.SubmitCustomGeometryEvent;
import de.calsator.neofab.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.ixvenia.dtcfurniture.api.power.PowerClientNodes;
import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;
import de.ixvenia.dtcfurniture.catalog.Catalog;
import de.ixvenia.dtcfurniture.network.ContentsPayload;
import de.ixvenia.dtcfurniture.network.OpeningSyncPayload;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Client entry point: wires the client-side event listeners.
 */
@Mod(value = "b7_furniture", dist = Dist.CLIENT)
public final class DtcFurnitureClient {

    public DtcFurnitureClient(IEventBus modBus, ModContainer container) {
        Bruecke.addListener(modBus, DtcFurnitureClient::renderers, EntityRenderersEvent.RegisterRenderers.class);
        Bruecke.addListener(modBus, PartModels::register, ModelEvent.RegisterStandalone.class);
        Bruecke.addListener(modBus, DtcFurnitureClient::tints, RegisterColorHandlersEvent.BlockTintSources.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, GrabController::onInteraction, InputEvent.InteractionKeyMappingTriggered.class);
        // HIGH priority lets GrabController.onMouse see mouse presses before normal-priority
        // listeners.
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGH, GrabController::onMouse, InputEvent.MouseButton.Pre.class);
        // LOWEST priority runs this after other listeners of the baking result, so the wrapping
        // applies to the models they leave.
        Bruecke.addListener(modBus, EventPriority.LOWEST, ClientOpenings::wrapModels, ModelEvent.ModifyBakingResult.class);
        // Two separate listeners on the same registration event each register one payload type
        // with its handler.
        Bruecke.addListener(modBus, event -> event.register(OpeningSyncPayload.TYPE, ClientOpenings::receive),
                RegisterClientPayloadHandlersEvent.class);
        Bruecke.addListener(modBus, event -> event.register(ContentsPayload.TYPE, ContentsClient::receive),
                RegisterClientPayloadHandlersEvent.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, ClientOpenings::extract, ExtractLevelRenderStateEvent.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, ClientOpenings::submit, SubmitCustomGeometryEvent.class);
        if (ClientSelfTest.enabled()) {
            ClientSelfTest.register();
        }
        if (ClientGallery.enabled()) {
            ClientGallery.register();
        }
        if (ClientLockTest.enabled()) {
            ClientLockTest.register();
        }
        // ContentsClient.tick runs first, so anything reading ContentsClient.aim later in the same
        // tick sees the fresh pick.
        Bruecke.addListener(NeoForge.EVENT_BUS, post -> {
            ContentsClient.tick();
            GrabController.tick(post);
            LoopSounds.tick();
        }, ClientTickEvent.Post.class);
        // power cables
        Bruecke.addListener(NeoForge.EVENT_BUS, CableRenderer::extract, ExtractLevelRenderStateEvent.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, CableRenderer::submit, SubmitCustomGeometryEvent.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, out -> {
            // Client cache maps must not survive a server switch.
            PowerClientNodes.clear();
            ClientHooks.reset();
            ClientOpenings.clear();
            // ContentsClient.clear also drops the current aim.
            ContentsClient.clear();
        }, ClientPlayerNetworkEvent.LoggingOut.class);
    }

    /** Renderers only for block entities that draw something. */
    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Seats get a renderer that draws nothing.
        event.registerEntityRenderer(ModRegistry.SEAT.get(), NoopRenderer::new);
        // Block entity type ids already registered; several specs can share one type.
        Set<String> done = new HashSet<>();
        for (BlockSpec spec : Catalog.get().blocks) {
            // Skips specs without a block entity type and types that already have a renderer.
            if (spec.be == null || done.contains(spec.be)) {
                continue;
            }
            boolean draws = switch (spec.kind) {
                case "storage", "fridge", "stove", "microwave", "grill", "pan",
                         "toaster", "display", "fan" -> true;
                default -> false;
            };
            // A storage spec with no parts draws nothing even though its kind is listed above.
            if (spec.kind.equals("storage") && spec.partCount() == 0) {
                draws = false; // no parts: nothing to draw
            }
            if (draws) {
                // Only a registered type counts as done, so a later spec of the type that draws
                // still registers it.
                done.add(spec.be);
                event.registerBlockEntityRenderer(ModRegistry.type(spec.be), FurnitureRenderer::new);
            }
        }
    }

    /** Tank blocks are tinted by their DIRTY state alone; the property is listed in
     * relevantProperties. */
    private static void tints(RegisterColorHandlersEvent.BlockTintSources event) {
        // Collects the blocks of every spec with a positive tank value.
        List<Block> blocks = new ArrayList<>();
        for (BlockSpec spec : Catalog.get().blocks) {
            if (spec.tank > 0) {
                // The registry map is keyed by spec id and get resolves the registered block.
                blocks.add(ModRegistry.BLOCK_MAP.get(spec.id).get());
            }
        }
        // One tint source instance is shared by all collected tank blocks.
        event.register(List.<BlockTintSource>of(new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                // States without the DIRTY property get the second colour, the same as clean ones.
                return state.hasProperty(FurnitureProps.DIRTY) && state.getValue(FurnitureProps.DIRTY)
                        ? 0xFF6E5A36 : 0xFF6A8C8E;
            }

            @Override
            public Set<Property<?>> relevantProperties() {
                // Declares DIRTY as the only property the colour depends on, matching what color
                // reads.
                return Set.of(FurnitureProps.DIRTY);
            }
        }), blocks.toArray(Block[]::new));
    }
}
