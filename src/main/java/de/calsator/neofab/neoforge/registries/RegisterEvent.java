package de.calsator.neofab.neoforge.registries;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Posted on every mod bus once per registry, in loading order, to fill it. */
public class RegisterEvent extends Event implements IModBusEvent {
    /** Adds entries to the registry of the event. */
    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(Identifier id, T value);
    }

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /** Runs the consumer only when this event is for the given registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (!key.equals(registryKey)) return;
        Registry<T> target = (Registry<T>) registry;
        consumer.accept((id, value) -> Registry.register(target, id, value));
    }
}
