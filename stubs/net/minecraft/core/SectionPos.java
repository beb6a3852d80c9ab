package net.minecraft.core;

/** Stand-in for Minecraft's position of a 16x16x16 section of blocks. */
public final class SectionPos {
    private SectionPos() {}

    /** The section coordinate of a block coordinate: -1 gives -1, 17 gives 1. */
    /** The lowest block coordinate of the section. */
    public static int sectionToBlockCoord(int sectionCoord) {
        return sectionCoord << 4;
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
