package de.calsator.neofab.fml;

import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.config.ModConfig;
import de.calsator.neofab.neoforge.common.ModConfigSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One loaded mod: its id, the properties of its metadata, its mod bus and its configs. */
public class ModContainer {
    /** The metadata of a mod. */
    public interface IModInfo {
        String getModId();

        Map<String, Object> getModProperties();
    }

    private final IModInfo info;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, Map<String, Object> properties, IEventBus eventBus) {
        Map<String, Object> copy = Map.copyOf(properties);
        this.info = new IModInfo() {
            @Override public String getModId() { return modId; }
            @Override public Map<String, Object> getModProperties() { return copy; }
        };
        this.eventBus = eventBus;
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /**
     * Registers a config of the mod; its values keep their defaults until the loader loads them.
     *
     * @throws IllegalStateException if the mod already registered a config of that type
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        if (configs.stream().anyMatch(config -> config.type() == type)) {
            throw new IllegalStateException("Mod " + getModId() + " already has a " + type + " config");
        }
        configs.add(new ModConfig(type, spec, getModId()));
    }

    /** The configs the mod registered, in registration order. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
