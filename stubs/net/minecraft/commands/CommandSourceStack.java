package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's source of a command: here only the server that runs it. */
public record CommandSourceStack(MinecraftServer server) {
}
