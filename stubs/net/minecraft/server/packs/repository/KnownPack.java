package net.minecraft.server.packs.repository;

/** Stand-in for Minecraft's entry of a pack both sides know by name. */
public record KnownPack(String namespace, String id, String version) {}
