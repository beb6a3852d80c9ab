package net.minecraft.world.level;

/** Stand-in for Minecraft's data packs and features a new world starts with. */
public record WorldDataConfiguration(String packs) {
    /** The built-in ones. */
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration("vanilla");
}
