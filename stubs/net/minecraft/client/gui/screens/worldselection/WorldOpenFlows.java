package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's opening of worlds from the menus. The host's client plays the host's
 * one world: a world created here is that world, opened in the created world's game mode.
 */
public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Creates a new world and joins it once the title screen closes (the name, seed and dimensions are the host's). */
    public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, @Nullable Screen parent) {
        minecraft.freshLevel(settings);
    }
}
