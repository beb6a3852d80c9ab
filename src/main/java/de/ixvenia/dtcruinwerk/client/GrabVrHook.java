/*
 * On client setup, and only when the mod b7_physik is loaded, registers the VR hand grab target
 * and hooks GrabVr.tick onto every post client tick. The work runs through enqueueWork, and
 * GrabVrPhysik is reached only by name through reflection, so its classes are never linked without
 * that mod. Any failure is logged as a warning instead of stopping setup.
 */
package de.ixvenia.dtcruinwerk.client;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.bus.api.SubscribeEvent;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.common.EventBusSubscriber;
import de.calsator.neofab.fml.event.lifecycle.FMLClientSetupEvent;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.common.NeoForge;

import org.slf4j.LoggerFactory;

/** Meldet den VR-Griff je Hand bei b7_physik an, wenn diese Mod geladen ist. */
@EventBusSubscriber(modid = "b7_ruins", value = Dist.CLIENT)
final class GrabVrHook {

	private GrabVrHook() {}

	@SubscribeEvent
	static void setup(FMLClientSetupEvent event) {
		// GrabVrPhysik wird nur per Name geladen, damit ohne b7_physik keine Klasse fehlt
		if (!ModList.get().isLoaded("b7_physik")) return;
		event.enqueueWork(() -> {
			try {
				Class.forName("de.ixvenia.dtcruinwerk.client.GrabVrPhysik")
						.getDeclaredMethod("register").invoke(null);
				// Added only after register returned, since an exception there skips it; each tick
				// brakes a running coast or picks up the glide after a release.
				Bruecke.addListener(NeoForge.EVENT_BUS,
						(ClientTickEvent.Post event2) -> GrabVr.tick(),
						ClientTickEvent.Post.class);
				LoggerFactory.getLogger("B7GRIFF")
						.info("B7GRIFF VR-Griff je Hand angemeldet ({})", "dtcruinwerk");
			} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
				LoggerFactory.getLogger("b7_ruins")
						.warn("VR-Griff je Hand nicht angemeldet: {}", e.toString());
			}
		});
	}
}
