package de.calsator.neofab.neoforge.client.gui;

import net.minecraft.resources.Identifier;

/** The names of the game's own HUD layers that mods place theirs around. */
public final class VanillaGuiLayers {
    /** The crosshair in the middle of the screen. */
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");

    private VanillaGuiLayers() {}
}
