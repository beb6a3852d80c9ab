package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;
import de.calsator.neofab.neoforge.client.gui.GuiLayer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Posted on the mod buses at client start: mods add their HUD layers among the game's. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final LinkedHashMap<Identifier, GuiLayer> layers;

    /** An event whose registrations go into the ordered map of layers. */
    public RegisterGuiLayersEvent(LinkedHashMap<Identifier, GuiLayer> layers) {
        this.layers = layers;
    }

    /** Adds the layer right above the layer named {@code other} (or on top when there is none). */
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        LinkedHashMap<Identifier, GuiLayer> ordered = new LinkedHashMap<>();
        boolean placed = false;
        for (Map.Entry<Identifier, GuiLayer> entry : layers.entrySet()) {
            ordered.put(entry.getKey(), entry.getValue());
            if (entry.getKey().equals(other)) {
                ordered.put(id, layer);
                placed = true;
            }
        }
        if (!placed) ordered.put(id, layer);
        layers.clear();
        layers.putAll(ordered);
    }
}
