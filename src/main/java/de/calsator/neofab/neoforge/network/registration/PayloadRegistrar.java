/*
 * Hands each payload kind, with its codec, its handler and the direction it travels, to
 * NetworkRegistry. Every method returns this, so registrations chain on one registrar taken from
 * RegisterPayloadHandlersEvent.registrar.
 */
package de.calsator.neofab.neoforge.network.registration;

import de.calsator.neofab.neoforge.network.handling.IPayloadHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Registers payload kinds of one network version. */
public final class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public String version() {
        return version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // NetworkRegistry throws when the id already holds a handler and this handler is non-null.
        // Otherwise the new entry replaces the old one.
        NetworkRegistry.register(type, NetworkRegistry.Direction.TO_SERVER, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, NetworkRegistry.Direction.TO_CLIENT, codec, handler);
        return this;
    }

    /** Registers a payload kind to the client whose handler the client registers later. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        // With a null handler, a repeated registration never throws. Until registerClientHandler
        // sets a handler, NetworkRegistry.receive returns false for this kind.
        NetworkRegistry.register(type, NetworkRegistry.Direction.TO_CLIENT, codec, null);
        return this;
    }
}
