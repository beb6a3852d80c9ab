package net.minecraft.server.packs.repository;

/** Stand-in for Minecraft's origin of a pack. */
public final class PackSource {
    public static final PackSource BUILT_IN = new PackSource("built-in");

    private final String name;

    private PackSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
