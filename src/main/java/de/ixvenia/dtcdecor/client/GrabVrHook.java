package de.ixvenia.dtcdecor.client;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.bus.api.SubscribeEvent;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.common.EventBusSubscriber;
import de.calsator.neofab.fml.event.lifecycle.FMLClientSetupEvent;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.common.NeoForge;

import org.slf4j.LoggerFactory;

/**
 * Meldet den {@link GrabVrPhysik} je Hand an — nur, wenn {@code b7_physik} geladen ist.
 *
 * Die Klasse wird per Namen geladen, damit ohne die Physik nichts von ihr gebraucht wird.
 */
@EventBusSubscriber(modid = "b7_decor", value = Dist.CLIENT)
final class GrabVrHook {

    private GrabVrHook() {}

    @SubscribeEvent
    static void setup(FMLClientSetupEvent event) {
        // Checked before anything touches GrabVrPhysik, so its physics API is never loaded without
        // b7_physik.
        if (!ModList.get().isLoaded("b7_physik")) return;
        // Runs later on the main thread, not on the setup thread.
        event.enqueueWork(() -> {
            try {
                // If register fails, the tick listener below is never added and no glide is
                // braked.
                Class.forName("de.ixvenia.dtcdecor.client.GrabVrPhysik")
                        .getDeclaredMethod("register").invoke(null);
                // Das Nachgleiten nach dem Loslassen laeuft je Client-Tick.
                Bruecke.addListener(NeoForge.EVENT_BUS,
                        (ClientTickEvent.Post e) ->
                                GrabVr.tick(), ClientTickEvent.Post.class);
                LoggerFactory.getLogger("B7GRIFF").info(
                        "B7GRIFF VR-Griff je Hand angemeldet ({})", "dtcdecor");
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) {
                // Failures are only logged; the mod runs on without VR grabbing per hand.
                LoggerFactory.getLogger("b7_decor").warn(
                        "VR-Griff je Hand nicht angemeldet: {}", ex.toString());
            }
        });
    }
}
