package net.minecraft.world.item.alchemy;

/** Stand-in for Minecraft's potion: a named brew. */
public final class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
