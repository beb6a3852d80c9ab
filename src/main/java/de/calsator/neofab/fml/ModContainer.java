package de.calsator.neofab.fml;

import de.calsator.neofab.bus.api.IEventBus;

import java.util.Map;

/** One loaded mod: its id, the properties of its metadata and its mod bus. */
public class ModContainer {
    /** The metadata of a mod. */
    public interface IModInfo {
        String getModId();

        Map<String, Object> getModProperties();
    }

    private final IModInfo info;
    private final IEventBus eventBus;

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
}
