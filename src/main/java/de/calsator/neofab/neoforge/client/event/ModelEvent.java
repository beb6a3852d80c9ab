package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;
import de.calsator.neofab.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;

import java.util.Map;

import net.minecraft.client.resources.model.ModelBakery;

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

    /** Posted after each bake or rebake of the models, once they are in use. */
    public static class BakingCompleted extends ModelEvent {
    }

    /** Posted after baking, before the models are used: the baked models may be replaced or wrapped. */
    public static class ModifyBakingResult extends ModelEvent {
        private final ModelBakery.BakingResult bakingResult;

        public ModifyBakingResult(ModelBakery.BakingResult bakingResult) {
            this.bakingResult = bakingResult;
        }

        /** The result of the bake; its maps are mutable. */
        public ModelBakery.BakingResult getBakingResult() {
            return bakingResult;
        }
    }
}
