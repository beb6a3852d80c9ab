package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;
import de.calsator.neofab.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;

import java.util.Map;

/** Mod-bus events of the client's model loading. */
public abstract class ModelEvent extends Event implements IModBusEvent {
    protected ModelEvent() {}

    /** Posted when models load, before baking: registers models loaded on their own. */
    public static class RegisterStandalone extends ModelEvent {
        private final Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models;

        /** An event whose registrations go into the given map. */
        public RegisterStandalone(Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models) {
            this.models = models;
        }

        /** Loads and bakes the model under the key. */
        public <T> void register(StandaloneModelKey<T> key, SimpleUnbakedStandaloneModel<T> model) {
            models.put(key, model);
        }
    }
}
