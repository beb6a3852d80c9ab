package net.minecraft.world.level.material;

/** Stand-in for Minecraft's map colours. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor NETHER = new MapColor(0x700200);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor WOOL = new MapColor(0xC7C7C7);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor QUARTZ = new MapColor(0xFFFCF5);
    public static final MapColor PODZOL = new MapColor(0x815631);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD87F33);
    public static final MapColor COLOR_YELLOW = new MapColor(0xE5E533);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor COLOR_GREEN = new MapColor(0x667F33);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);

    /**
     * Unlike Minecraft's map colours, these keep no id, only the colour value.
     */
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
