package net.minecraft.server.packs;

/** Stand-in for Minecraft's kinds of packs: client resources and server data. */
public enum PackType {
    CLIENT_RESOURCES, SERVER_DATA
}
