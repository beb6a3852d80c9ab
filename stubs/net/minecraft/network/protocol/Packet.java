package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** Stand-in for Minecraft's packet: a message that its receiver handles. */
public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
