package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's mod payload: data sent between client and server under an id. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id of a payload kind. */
    record Type<T extends CustomPacketPayload>(Identifier id) {}
}
