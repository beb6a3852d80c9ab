package net.minecraft.server.packs.resources;

import java.io.IOException;

/** Stand-in for Minecraft's opener of a resource: it is read only when asked. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
