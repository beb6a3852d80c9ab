/*
 * Client-only entry point for the same mod id, wiring door visuals and gate-hold controls into the
 * client event buses. Mod-bus listeners register the key category and keys, the shared door
 * renderer, one model layer per kind, and an overlay above the crosshair. Game-bus listeners
 * forward ticks, key, mouse, screen and logout events to GateHoldControls, whose state all these
 * hooks share. A tooltip listener adds size, HP and usage lines for the key switch and for every
 * door item.
 */
package de.calsator.deko;

import de.calsator.deko.bunker.BunkerDoorItem;
import de.calsator.deko.bunker.BunkerDoorKind;
import de.calsator.deko.bunker.client.BunkerDoorLayers;
import de.calsator.deko.bunker.client.BunkerDoorRenderer;
import de.calsator.deko.bunker.client.GateHoldControls;
import de.calsator.deko.roller.client.RollerGrilleLayers;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.neoforge.client.event.ClientPlayerNetworkEvent;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.EntityRenderersEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.client.event.RegisterGuiLayersEvent;
import de.calsator.neofab.neoforge.client.event.RegisterKeyMappingsEvent;
import de.calsator.neofab.neoforge.client.event.RenderGuiLayerEvent;
import de.calsator.neofab.neoforge.client.event.ScreenEvent;
import de.calsator.neofab.neoforge.client.gui.VanillaGuiLayers;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.ItemTooltipEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

/**
 * Client side wiring: key mappings, the {@link BunkerDoorRenderer} and its model
 * layers for every variant, the gate-hold overlay and input hooks, and item tooltips.
 */
@Mod(value = DekoDoors.ID, dist = Dist.CLIENT)
public final class DekoDoorsClient {

    /**
     * Category, named under this mod's namespace, in which GateHoldControls places its key
     * mappings.
     */
    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(DekoDoors.id("doors"));

    public DekoDoorsClient(IEventBus modBus) {
        Bruecke.addListener(modBus, event -> {
            // The category is registered before the keys that refer to it.
            event.registerCategory(CATEGORY);
            GateHoldControls.registerKeys(event);
        }, RegisterKeyMappingsEvent.class);
        // A single renderer class covers every door because all doors share the BUNKER_DOOR block
        // entity type. DekoDoors.BUNKER_DOOR.get() is resolved only when this event fires, after
        // registration.
        Bruecke.addListener(modBus, event ->
                event.registerBlockEntityRenderer(DekoDoors.BUNKER_DOOR.get(), BunkerDoorRenderer::new),
                EntityRenderersEvent.RegisterRenderers.class);
        Bruecke.addListener(modBus, event -> {
            // Each kind gets its own layer location. Roller kinds build grille geometry and all
            // others bunker door geometry, both from the kind id.
            for (BunkerDoorKind kind : BunkerDoorKind.values()) {
                event.registerLayerDefinition(BunkerDoorRenderer.layer(kind),
                        () -> kind.isRoller()
                                ? RollerGrilleLayers.create(kind.id())
                                : BunkerDoorLayers.create(kind.id()));
            }
        }, EntityRenderersEvent.RegisterLayerDefinitions.class);

        // gate-hold overlay above the crosshair
        Bruecke.addListener(modBus, event ->
                event.registerAbove(VanillaGuiLayers.CROSSHAIR, DekoDoors.id("gate_hold"),
                        (graphics, deltaTracker) ->
                                GateHoldControls.render(graphics, deltaTracker.getGameTimeDeltaPartialTick(false))),
                RegisterGuiLayersEvent.class);
        // per-tick gate-hold update
        Bruecke.addListener(NeoForge.EVENT_BUS, GateHoldControls::clientTick, ClientTickEvent.Post.class);
        // key, GUI layer and mouse hooks of the gate-hold controls
        Bruecke.addListener(NeoForge.EVENT_BUS, GateHoldControls::onKey, InputEvent.Key.class);
        // The layer hook fires before each GUI layer is drawn, and the mouse hook fires after a
        // button event has been handled.
        Bruecke.addListener(NeoForge.EVENT_BUS, GateHoldControls::onGuiLayer, RenderGuiLayerEvent.Pre.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, GateHoldControls::onMouse, InputEvent.MouseButton.Post.class);
        // releases are seen first, even when another listener already cancelled them
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGHEST, true,
                GateHoldControls::onScreenKeyReleased, ScreenEvent.KeyReleased.Pre.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGHEST, true,
                GateHoldControls::onMouseReleasePre, InputEvent.MouseButton.Pre.class);
        // This is the client counterpart of the server logout listener in DekoDoors, resetting
        // local gate-hold state when the connection closes.
        Bruecke.addListener(NeoForge.EVENT_BUS,
                logOut -> GateHoldControls.disconnected(), ClientPlayerNetworkEvent.LoggingOut.class);

        // tooltips for the key switch and the door items
        Bruecke.addListener(NeoForge.EVENT_BUS, event -> {
            // The key switch returns early so its stack never reaches the door branch below.
            if (event.getItemStack().is(DekoDoors.ROLLER_KEY_SWITCH_ITEM.get())) {
                event.getToolTip().add(Component.translatable("tooltip.b7_furniture.roller.switch")
                        .withStyle(ChatFormatting.GRAY));
                event.getToolTip().add(Component.translatable("tooltip.b7_furniture.roller.switch2")
                        .withStyle(ChatFormatting.DARK_GRAY));
                return;
            }
            // Door items carry their kind; rollers and bunker doors use different size keys and
            // different argument counts.
            if (event.getItemStack().getItem() instanceof BunkerDoorItem doorItem) {
                BunkerDoorKind kind = doorItem.kind();
                if (kind.isRoller()) {
                    // The roller size text receives five arguments: width and opening height, then
                    // width, height and depth.
                    event.getToolTip().add(Component.translatable("tooltip.b7_furniture.roller.size",
                                    kind.width(), kind.openingHeight(),
                                    kind.width(), kind.height(), kind.depth())
                            .withStyle(ChatFormatting.GRAY));
                    event.getToolTip().add(Component.translatable("tooltip.b7_furniture.roller.hp")
                            .withStyle(ChatFormatting.GRAY));
                    event.getToolTip().add(Component.translatable("tooltip.b7_furniture.roller.use")
                            .withStyle(ChatFormatting.DARK_GRAY));
                    // Only rollers that are not garage doors get the locked line.
                    if (!kind.garage()) {
                        event.getToolTip().add(Component.translatable("tooltip.b7_furniture.roller.locked")
                                .withStyle(ChatFormatting.DARK_GRAY));
                    }
                } else {
                    event.getToolTip().add(Component.translatable("tooltip.b7_furniture.bunker.size",
                                    kind.width(), kind.height(), kind.depth())
                            .withStyle(ChatFormatting.GRAY));
                    event.getToolTip().add(Component.translatable("tooltip.b7_furniture.bunker.hp")
                            .withStyle(ChatFormatting.GRAY));
                    // Hold-to-operate kinds show the name of the key currently bound to HOLD, so
                    // the tooltip follows rebinding. Other kinds pick the hatch or use text
                    // through isHatch.
                    event.getToolTip().add((kind.holdToOperate()
                                    ? Component.translatable("tooltip.b7_furniture.bunker.gate",
                                            GateHoldControls.HOLD.getTranslatedKeyMessage())
                                    : Component.translatable("tooltip.b7_furniture.bunker."
                                            + (kind.isHatch() ? "hatch" : "use")))
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
            }
        }, ItemTooltipEvent.class);
    }
}
