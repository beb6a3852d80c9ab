package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;

import java.util.List;

import net.minecraft.client.KeyMapping;

/** Posted on the mod buses at client start: mods add their key mappings and their categories. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping.Category> categories;
    private final List<KeyMapping> mappings;

    /** An event whose registrations go into the given lists. */
    public RegisterKeyMappingsEvent(List<KeyMapping.Category> categories, List<KeyMapping> mappings) {
        this.categories = categories;
        this.mappings = mappings;
    }

    /** Adds a category the mappings can be shown under. */
    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    /** Adds the mapping to the game's key mappings. */
    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }
}
