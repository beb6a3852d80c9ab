/*
 * Mod entry point whose constructor passes the mod event bus to the lamp registration.
 */
package de.calsator.deko.light;

import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.common.Mod;

@Mod("b7_furniture")
public final class LampMod {
    public LampMod(IEventBus bus) {
        LampRegistry.init(bus);
    }
}
