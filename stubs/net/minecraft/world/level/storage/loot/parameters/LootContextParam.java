package net.minecraft.world.level.storage.loot.parameters;

/** Stand-in for Minecraft's key of a loot parameter, typed by its value. */
public final class LootContextParam<T> {
    private final String name;

    LootContextParam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
