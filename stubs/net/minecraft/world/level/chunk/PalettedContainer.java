package net.minecraft.world.level.chunk;

import java.util.Set;
import java.util.function.Predicate;

/** Stand-in for Minecraft's paletted storage of a chunk section: here just its palette, the distinct values. */
public class PalettedContainer<T> {
    private final Set<T> palette;

    PalettedContainer(Set<T> palette) {
        this.palette = palette;
    }

    /** Whether some value of the palette passes the test (a value may pass that no position holds any more). */
    public boolean maybeHas(Predicate<T> test) {
        for (T value : palette) {
            if (test.test(value)) return true;
        }
        return false;
    }
}
