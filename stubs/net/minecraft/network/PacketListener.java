package net.minecraft.network;

/** Stand-in for Minecraft's receiver of packets on one side of a connection. */
public interface PacketListener {
}
