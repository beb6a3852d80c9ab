package de.calsator.neofab.fml.loading;

import java.nio.file.Path;

/** The game's directories, relative to the directory the game runs in. */
public enum FMLPaths {
    /** Where the mods' config files live: {@code config}. */
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The directory, below the working directory. */
    public Path get() {
        return Path.of(relative);
    }
}
