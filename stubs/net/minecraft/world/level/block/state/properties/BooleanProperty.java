/*
 * Imitates Minecraft's boolean property, listing true before false.
 */
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** Stand-in for Minecraft's boolean property; true comes first. */
public final class BooleanProperty extends Property<Boolean> {
    private static final List<Boolean> VALUES = List.of(true, false);

    private BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> getPossibleValues() {
        return VALUES;
    }

    @Override
    public String getName(Boolean value) {
        return value.toString();
    }
}
