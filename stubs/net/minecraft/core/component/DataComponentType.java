package net.minecraft.core.component;

/** Stand-in for Minecraft's data component type: a key for a value an item stack carries. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
