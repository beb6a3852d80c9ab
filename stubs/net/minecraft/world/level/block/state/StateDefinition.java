package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for Minecraft's state definition: the properties of an owner and its states, one
 * object per combination of values (made when first asked for).
 */
public final class StateDefinition<O, S extends StateHolder<O, S>> {
    /** Makes the state object for one combination of value indexes. */
    public interface Factory<O, S> {
        S create(O owner, StateDefinition<O, ?> definition, int[] valueIndexes);
    }

    private final O owner;
    private final List<Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<Long, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
    }

    public O getOwner() {
        return owner;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    /** The property with the given name, or null. */
    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }

    /** The state with the first value of every property. */
    public S any() {
        return state(new int[properties.size()]);
    }

    /** Every state, in value order. */
    public List<S> getPossibleStates() {
        List<S> all = new ArrayList<>();
        int[] index = new int[properties.size()];
        while (true) {
            all.add(state(index.clone()));
            int i = index.length - 1;
            while (i >= 0 && ++index[i] == properties.get(i).getPossibleValues().size()) index[i--] = 0;
            if (i < 0) return all;
        }
    }

    int indexOf(Property<?> property) {
        return properties.indexOf(property);
    }

    synchronized S state(int[] index) {
        long key = 0;
        for (int i = 0; i < index.length; i++) key = key * properties.get(i).getPossibleValues().size() + index[i];
        return states.computeIfAbsent(key, k -> factory.create(owner, this, index.clone()));
    }

    /** Collects the properties of an owner. */
    public static final class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> p : added) {
                for (Property<?> q : properties) {
                    if (q.getName().equals(p.getName())) throw new IllegalArgumentException("Duplicate property " + p.getName() + " on " + owner);
                }
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
