package net.minecraft.client.renderer.chunk;

/** Stand-in for Minecraft's layers of a section mesh, which a quad is sorted into. */
public enum ChunkSectionLayer {
    SOLID,
    CUTOUT,
    TRANSLUCENT
}
