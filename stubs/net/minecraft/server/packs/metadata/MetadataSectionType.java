package net.minecraft.server.packs.metadata;

/** Stand-in for Minecraft's kind of section in a pack's metadata (pack.mcmeta); only its name. */
public record MetadataSectionType<T>(String name) {}
