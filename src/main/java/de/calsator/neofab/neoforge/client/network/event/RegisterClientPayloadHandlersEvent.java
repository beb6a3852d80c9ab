package de.calsator.neofab.neoforge.client.network.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;
import de.calsator.neofab.neoforge.network.handling.IPayloadHandler;
import de.calsator.neofab.neoforge.network.registration.NetworkRegistry;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Posted on every mod bus of a client at start-up, after the payload kinds are registered: sets
 * the client's handlers of kinds registered to the client without one.
 */
public class RegisterClientPayloadHandlersEvent extends Event implements IModBusEvent {
    /** Handles payloads of the kind on the client, on the client's main thread. */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        NetworkRegistry.registerClientHandler(type, handler);
    }
}
