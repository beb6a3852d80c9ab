package net.minecraft.server.packs;

import net.minecraft.server.packs.metadata.MetadataSectionType;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's access to a pack's metadata. */
public interface PackMetadataResources {
    /** The section of the pack's metadata, or null when it has none. */
    <T> @Nullable T getMetadataSection(MetadataSectionType<T> section);

    /** The pack's identity. */
    PackLocationInfo location();
}
