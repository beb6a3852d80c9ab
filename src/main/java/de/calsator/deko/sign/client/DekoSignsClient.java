/*
 * Client-only mod entry point. Its constructor subscribes a handler to the renderer-registration
 * event on the given bus, and that handler binds the sign block entity type to SignRenderer.
 */
package de.calsator.deko.sign.client;

import de.calsator.deko.sign.DekoSigns;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.neoforge.client.event.EntityRenderersEvent;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** Client-Setup: Registrierung des Schild-Renderers. */
@Mod(value = "b7_decor", dist = Dist.CLIENT)
public final class DekoSignsClient {
    public DekoSignsClient(IEventBus bus) {
        Bruecke.addListener(bus, DekoSignsClient::renderers, EntityRenderersEvent.RegisterRenderers.class);
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw cast lets the generic registerBlockEntityRenderer signature accept the holder's
        // value.
        event.registerBlockEntityRenderer((BlockEntityType) DekoSigns.SIGN.get(), SignRenderer::new);
    }
}
