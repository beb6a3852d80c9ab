/*
 * Enum of the three mount states of a lamp, each paired with the lowercase name it serializes to.
 */
package de.calsator.deko.light;

import net.minecraft.util.StringRepresentable;

/** Montagezustand. */
public enum LampMount implements StringRepresentable {
    WALL("wall"), CEILING("ceiling"), FLOOR("floor");

    private final String name;

    LampMount(String name) { this.name = name; }

    @Override
    public String getSerializedName() { return name; }
}
