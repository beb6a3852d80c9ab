package net.minecraft.server.packs.repository;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackMetadataResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.world.flag.FeatureFlagSet;

/** Stand-in for Minecraft's resource or data pack: its identity, how it opens, its metadata and its place in the order. */
public final class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selectionConfig;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
    }

    public PackLocationInfo location() {
        return location;
    }

    public String getId() {
        return location.id();
    }

    public Metadata metadata() {
        return metadata;
    }

    public PackSelectionConfig selectionConfig() {
        return selectionConfig;
    }

    /** Opens the pack's resources (its main part and its overlays, in order). */
    public List<PackResources> open() {
        return resources.openResources(location, metadata).toList();
    }

    /** How a pack's content is opened. */
    public interface ResourcesSupplier {
        /** Opens what the pack's metadata is read from. */
        PackMetadataResources openMetadata(PackLocationInfo location);

        /** Opens the pack's resources for the metadata read. */
        Stream<PackResources> openResources(PackLocationInfo location, Metadata metadata);
    }

    /** What a pack declares about itself. */
    public record Metadata(Component description, PackCompatibility compatibility, FeatureFlagSet requestedFeatures, List<String> overlays) {}

    /** Where a new pack goes: on top (highest priority) or at the bottom. */
    public enum Position {
        TOP, BOTTOM
    }
}
