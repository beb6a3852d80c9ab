package de.calsator.neofab.neoforge.network.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;
import de.calsator.neofab.neoforge.network.registration.PayloadRegistrar;

/** Posted on every mod bus at start-up, before any connection, to register payload kinds. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
