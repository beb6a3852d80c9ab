package net.minecraft.util.datafix.fixes;

/** Stand-in for Minecraft's table of old block names; the stand-in knows no old names. */
public final class BlockStateData {
    private BlockStateData() {}

    /** The current name of a block name: here the name itself. */
    public static String upgradeBlock(String name) {
        return name;
    }
}
