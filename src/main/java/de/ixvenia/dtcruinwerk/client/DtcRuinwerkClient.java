/*
 * Hooks DTC Ruinwerk's client code into the loader. Load-time work goes on the mod bus passed to
 * the constructor: a client resource pack backed by LanguageOverlayPack, standalone part models
 * and the renderer for motion block entities. Per-frame work goes on the global game bus: raw
 * mouse presses, use interactions and end-of-tick updates all go to GrabController, which keeps
 * its drag state in static fields. Logging out clears ContentsCache.
 */
package de.ixvenia.dtcruinwerk.client;

/**
 * Client wiring of DTC Ruinwerk: the language pack, part models, the block-entity renderer and
 * the input handling for grabbable furniture parts.
 */
@de.calsator.neofab.fml.common.Mod(value = "b7_ruins", dist = de.calsator.neofab.api.distmarker.Dist.CLIENT)
public final class DtcRuinwerkClient {

    /**
     * The first three listeners are registered on b, the mod bus; the rest go on
     * NeoForge.EVENT_BUS, because input, tick and logout are game events rather than mod-loading
     * events.
     */
    public DtcRuinwerkClient(de.calsator.neofab.bus.api.IEventBus b) {
        de.calsator.neofab.Bruecke.addListener(b, DtcRuinwerkClient::addPacks, de.calsator.neofab.neoforge.event.AddPackFindersEvent.class);
        de.calsator.neofab.Bruecke.addListener(b, PartModels::register, de.calsator.neofab.neoforge.client.event.ModelEvent.RegisterStandalone.class);
        de.calsator.neofab.Bruecke.addListener(b, DtcRuinwerkClient::renderers, de.calsator.neofab.neoforge.client.event.EntityRenderersEvent.RegisterRenderers.class);
        de.calsator.neofab.Bruecke.addListener(de.calsator.neofab.neoforge.common.NeoForge.EVENT_BUS, de.calsator.neofab.bus.api.EventPriority.HIGH, GrabController::onMouse, de.calsator.neofab.neoforge.client.event.InputEvent.MouseButton.Pre.class); // high priority, so a press on a part can be claimed before other listeners see it
        // Runs at default priority, after the HIGH mouse listener, so a press already claimed
        // there does not start a second grab.
        de.calsator.neofab.Bruecke.addListener(de.calsator.neofab.neoforge.common.NeoForge.EVENT_BUS, GrabController::onInteraction, de.calsator.neofab.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered.class);
        // Post fires once per client tick; GrabController.tick relies on it to follow the cursor,
        // advance glides and detect the release of a grab.
        de.calsator.neofab.Bruecke.addListener(de.calsator.neofab.neoforge.common.NeoForge.EVENT_BUS, GrabController::tick, de.calsator.neofab.neoforge.client.event.ClientTickEvent.Post.class);
        de.calsator.neofab.Bruecke.addListener(de.calsator.neofab.neoforge.common.NeoForge.EVENT_BUS, out -> de.ixvenia.dtcruinwerk.contents.ContentsCache.clear(), de.calsator.neofab.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut.class); // no stale contents cache between servers/worlds
    }

    private static void renderers(de.calsator.neofab.neoforge.client.event.EntityRenderersEvent.RegisterRenderers e) {
        // MotionRenderer::new serves as the provider the game calls to build the renderer for
        // every MOTION block entity.
        e.registerBlockEntityRenderer(de.ixvenia.dtcruinwerk.DtcRuinwerk.MOTION.get(), MotionRenderer::new);
    }

    /**
     * Adds a built-in client resource pack, placed on top, whose resources come from
     * {@link LanguageOverlayPack} and follow the game language.
     */
    private static void addPacks(de.calsator.neofab.neoforge.event.AddPackFindersEvent event) {
        // The event fires for both client resources and server data; the overlay belongs only in
        // client resources.
        if (event.getPackType() != net.minecraft.server.packs.PackType.CLIENT_RESOURCES) return;
        net.minecraft.server.packs.PackLocationInfo info = new net.minecraft.server.packs.PackLocationInfo(
                "dtc_ruinwerk_language", net.minecraft.network.chat.Component.literal("DTC Ruinwerk Sprache / Language"),
                net.minecraft.server.packs.repository.PackSource.BUILT_IN, java.util.Optional.empty());
        // Both callbacks build a new LanguageOverlayPack from the location info they receive, so
        // metadata and resources come from the same class.
        net.minecraft.server.packs.repository.Pack.ResourcesSupplier supplier = new net.minecraft.server.packs.repository.Pack.ResourcesSupplier() {
            public net.minecraft.server.packs.PackMetadataResources openMetadata(net.minecraft.server.packs.PackLocationInfo i) { return new LanguageOverlayPack(i); }
            public java.util.stream.Stream<net.minecraft.server.packs.PackResources> openResources(net.minecraft.server.packs.PackLocationInfo i, net.minecraft.server.packs.repository.Pack.Metadata m) { return java.util.stream.Stream.of(new LanguageOverlayPack(i)); }
        };
        // The pack is marked compatible and lists no feature flags and an empty list as its last
        // argument, so it loads regardless of the pack format.
        net.minecraft.server.packs.repository.Pack.Metadata meta = new net.minecraft.server.packs.repository.Pack.Metadata(
                net.minecraft.network.chat.Component.literal("Signage & labels follow the game language"),
                net.minecraft.server.packs.repository.PackCompatibility.COMPATIBLE,
                net.minecraft.world.flag.FeatureFlagSet.of(), java.util.List.of());
        // Per the arguments: required (the player cannot disable it), positioned at TOP so its
        // resources override lower packs, and not fixed in that position.
        net.minecraft.server.packs.repository.Pack pack = new net.minecraft.server.packs.repository.Pack(info, supplier, meta,
                new net.minecraft.server.packs.PackSelectionConfig(true, net.minecraft.server.packs.repository.Pack.Position.TOP, false));
        // Every scan of the repository gets this same single Pack instance.
        event.addRepositorySource(consumer -> consumer.accept(pack));
    }
}
