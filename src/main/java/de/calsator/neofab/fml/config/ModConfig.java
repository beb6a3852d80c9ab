package de.calsator.neofab.fml.config;

import de.calsator.neofab.neoforge.common.ModConfigSpec;

/**
 * A config a mod registered: its kind, its spec and the mod it belongs to.
 *
 * @param type the kind of config, which decides where its values come from
 * @param spec the values of the config
 * @param modId the mod that registered it
 */
public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    /** Kinds of config. */
    public enum Type {
        /** Server values that the server also sends to its clients (in one process the same objects). */
        SYNCED,
        /** Values of the client only. */
        CLIENT
    }
}
