package de.ixvenia.dtccore.client.texture;

import de.calsator.neofab.fml.loading.FMLPaths;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for b7_core's texture budget on the client: the {@code textureBudget} of its graphics
 * settings, {@code config/b7_core-graphics.properties}, read when asked; {@code balanced} when the
 * file or the key is missing or names no budget.
 */
public final class TextureBudgetSettings {
    private TextureBudgetSettings() {}

    /** How much texture memory the client may spend. */
    public enum Level {
        POTATO,
        LOW,
        BALANCED;

        /** The budget's name in the settings. */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The budget the settings give now. */
    public static Level level() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("b7_core-graphics.properties");
        if (!Files.isRegularFile(file)) return Level.BALANCED;
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            settings.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String key = settings.getProperty("textureBudget", "").strip();
        for (Level level : Level.values()) {
            if (level.key().equalsIgnoreCase(key)) return level;
        }
        return Level.BALANCED;
    }
}
