package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** Stand-in for Minecraft's block state property: a name and its possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public abstract List<T> getPossibleValues();

    /** The value as written in a state string. */
    public abstract String getName(T value);

    /** The value a state string names, if any. */
    public Optional<T> getValue(String text) {
        for (T value : getPossibleValues()) if (getName(value).equals(text)) return Optional.of(value);
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Property<?> p && p.name.equals(name) && p.valueClass == valueClass
                && p.getPossibleValues().equals(getPossibleValues());
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + getPossibleValues().hashCode();
    }

    @Override
    public String toString() {
        return name + getPossibleValues();
    }
}
