package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's content of a pack: resources by type and location. */
public interface PackResources extends PackMetadataResources, AutoCloseable {
    /** A file at the pack's root, or null. */
    @Nullable IoSupplier<InputStream> getRootResource(String... path);

    /** The resource at the location, or null when the pack has none there. */
    @Nullable IoSupplier<InputStream> getResource(PackType type, Identifier location);

    /** Hands every resource of the namespace under the path to the output. */
    void listResources(PackType type, String namespace, String path, ResourceOutput output);

    /** The namespaces the pack has resources in. */
    Set<String> getNamespaces(PackType type);

    @Override
    void close();

    /** Takes listed resources: their location and opener. */
    interface ResourceOutput extends BiConsumer<Identifier, IoSupplier<InputStream>> {}
}
