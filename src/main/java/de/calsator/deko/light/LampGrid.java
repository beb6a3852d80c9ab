package de.calsator.deko.light;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Netz-Erkennung. Eigene Lampen entscheiden selbst, fremde Blöcke zählen über den Tag
 * {@code b7_power:grid_lamps}.
 */
public final class LampGrid {
    /** Tag für fremde Netz-Lampen. */
    public static final TagKey<Block> GRID_LAMPS =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("b7_power", "grid_lamps"));

    private LampGrid() {}

    /** Wahr für Lampen vom Netz: eigene oder als Netz-Lampe getaggte fremde. */
    public static boolean isGridLamp(Block block) {
        // Own lamps answer from their own flag, so the tag is never consulted for them, even when
        // they carry it.
        if (block instanceof LampBlock lamp) return lamp.isGrid();
        try {
            return block.builtInRegistryHolder().is(GRID_LAMPS);
        } catch (RuntimeException | LinkageError tagsNichtBereit) {
            return false;
        }
    }
}
