/*
 * When b7_physik is loaded, client setup loads GrabVrPhysik by name and calls its register method
 * on the setup work queue, then adds a listener that runs GrabVr.tick after each client tick so
 * that released grabs keep coasting. Any failure while doing so is logged as a warning and leaves
 * both unregistered.
 */
package de.ixvenia.dtcfurniture.client;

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
 * Meldet den VR-Griff bei b7_physik an, wenn die Mod geladen ist.
 *
 * Die Zielklasse referenziert b7_physik und wird darum nur per Reflexion geladen.
 */
@EventBusSubscriber(modid = "b7_furniture", value = Dist.CLIENT)
final class GrabVrHook {

    private GrabVrHook() {
    }

    @SubscribeEvent
    static void setup(FMLClientSetupEvent event) {
        // Without b7_physik nothing is registered here, so GrabVr.tick is never run through this
        // hook.
        if (!ModList.get().isLoaded("b7_physik")) return;
        event.enqueueWork(() -> {
            try {
                Class<?> proxy = Class.forName("de.ixvenia.dtcfurniture.client.GrabVrPhysik");
                proxy.getDeclaredMethod("register").invoke(null);
                // The tick listener is added only after register returned normally; if register
                // throws, there is no tick listener either.
                Bruecke.addListener(NeoForge.EVENT_BUS, (ClientTickEvent.Post t) -> GrabVr.tick(),
                    ClientTickEvent.Post.class);
                LoggerFactory.getLogger("B7GRIFF").info(
                    "B7GRIFF VR-Griff je Hand angemeldet ({})", "dtcfurniture");
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                // A missing or mismatched b7_physik class shows up as a LinkageError and ends here
                // as a warning instead of failing client setup.
                LoggerFactory.getLogger("b7_furniture").warn("VR-Griff je Hand nicht angemeldet: {}", e.toString());
            }
        });
    }
}
