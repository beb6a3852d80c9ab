/*
 * Imitates Minecraft's state holder: a state keeps one index per property into that property's
 * possible values, and setValue and cycle copy that index array, change one slot and ask the
 * StateDefinition for the matching shared state.
 */
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's state holder: an owner with one value per property. */
public abstract class StateHolder<O, S extends StateHolder<O, S>> {
    protected final O owner;
    private final StateDefinition<O, S> definition;
    private final int[] valueIndexes;

    @SuppressWarnings("unchecked")
    protected StateHolder(O owner, StateDefinition<O, ?> definition, int[] valueIndexes) {
        this.owner = owner;
        this.definition = (StateDefinition<O, S>) definition;
        this.valueIndexes = valueIndexes;
    }

    public boolean hasProperty(Property<?> property) {
        return definition.indexOf(property) >= 0;
    }

    private int require(Property<?> property) {
        int i = definition.indexOf(property);
        if (i < 0) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return i;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return property.getPossibleValues().get(valueIndexes[require(property)]);
    }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        return hasProperty(property) ? Optional.of(getValue(property)) : Optional.empty();
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        int i = require(property);
        int valueIndex = property.getPossibleValues().indexOf(value);
        if (valueIndex < 0) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        int[] index = valueIndexes.clone();
        index[i] = valueIndex;
        return definition.state(index);
    }

    /** Sets the value if the state has the property; otherwise returns this state. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : (S) this;
    }

    public <T extends Comparable<T>> S cycle(Property<T> property) {
        int i = require(property);
        int[] index = valueIndexes.clone();
        index[i] = (index[i] + 1) % property.getPossibleValues().size();
        return definition.state(index);
    }

    public Collection<Property<?>> getProperties() {
        return definition.getProperties();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : definition.getProperties()) values.put(p, p.getPossibleValues().get(valueIndexes[definition.indexOf(p)]));
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        if (valueIndexes.length == 0) return String.valueOf(owner);
        return owner + getValues().entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
