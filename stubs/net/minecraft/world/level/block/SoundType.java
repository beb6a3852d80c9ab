package net.minecraft.world.level.block;

/** Stand-in for Minecraft's block sound sets; nothing is played, so only the names matter. */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block");
    public static final SoundType CHAIN = new SoundType("chain");
    public static final SoundType COPPER = new SoundType("copper");
    public static final SoundType BAMBOO_WOOD = new SoundType("bamboo_wood");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType AZALEA_LEAVES = new SoundType("azalea_leaves");

    private final String name;

    /**
     * This holds only a name, while Minecraft's sound sets carry volume, pitch and break, step,
     * place, hit and fall sounds.
     */
    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
