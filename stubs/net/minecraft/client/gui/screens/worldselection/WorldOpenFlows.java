package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's opening of worlds from the menus. The host's client plays the host's
 * one world from its start and has no menus to create another from.
 */
public class WorldOpenFlows {
    /** Would create and join a new world. */
    public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, @Nullable Screen parent) {
        throw new UnsupportedOperationException("The headless client plays the host's world; it creates no other (" + levelName + ")");
    }
}
