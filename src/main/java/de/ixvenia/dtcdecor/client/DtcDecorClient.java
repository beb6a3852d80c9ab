/*
 * Client-only mod entry point that wires dtc_decor into the event buses. On the mod bus it
 * registers the standalone part models and FurnitureRenderer for the furniture block entity type.
 * On the game bus it sends interaction keys, mouse buttons and client ticks to GrabController. It
 * clears both grab state and the contents cache when the player logs out.
 */
package de.ixvenia.dtcdecor.client;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.ModContainer;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.neoforge.client.event.ClientPlayerNetworkEvent;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.EntityRenderersEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.client.event.ModelEvent;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.ixvenia.dtcdecor.furniture.ContentsCache;
import de.ixvenia.dtcdecor.registry.ModRegistry;

/** Client-Sicht von dtc_decor: BER, Model-Registrierung und Grab-Input-Hooks. */
@Mod(value = "b7_decor", dist = Dist.CLIENT)
public final class DtcDecorClient {

    public DtcDecorClient(IEventBus modBus, ModContainer container) {
        // dies stellt die vorgerenderten Bewegungsteile bereit.
        Bruecke.addListener(modBus, PartModels::register, ModelEvent.RegisterStandalone.class);
        Bruecke.addListener(modBus, (EntityRenderersEvent.RegisterRenderers event) ->
                event.registerBlockEntityRenderer(ModRegistry.FURNITURE.get(), FurnitureRenderer::new),
                EntityRenderersEvent.RegisterRenderers.class);

        // Grab-Interaktion: Tasten, Maus und Tick
        Bruecke.addListener(NeoForge.EVENT_BUS, GrabController::onInteraction,
                InputEvent.InteractionKeyMappingTriggered.class);
        // HIGH priority lets GrabController see mouse presses before listeners at normal priority.
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGH, GrabController::onMouse,
                InputEvent.MouseButton.Pre.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, (ClientTickEvent.Post event) -> GrabController.tick(event),
                ClientTickEvent.Post.class);
        // Grab-Input-Zustand + Inhalts-Cache beim Abmelden zuruecksetzen.
        Bruecke.addListener(NeoForge.EVENT_BUS, (ClientPlayerNetworkEvent.LoggingOut event) -> {
            // Resetting here stops grab state and cached contents from one session leaking into
            // the next.
            GrabController.reset();
            ContentsCache.clear();
        }, ClientPlayerNetworkEvent.LoggingOut.class);
    }
}
