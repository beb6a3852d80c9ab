/*
 * Checks that a potato texture budget written to the config directory caps the block atlas at one
 * mipmap level on reload, and that a reload after the file is deleted reports four levels again.
 */
package de.calsator.deko.gfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.fml.loading.FMLPaths;

import host.Game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The texture budget of b7_core's graphics settings caps the block atlas's mipmap levels on a reload. */
class BlockAtlasMipCapTest {
    private final Game game = Game.start(Dist.CLIENT);

    @Test
    void potatoBudgetCapsTheBlockAtlasAtOneLevel() throws IOException {
        Path directory = FMLPaths.CONFIGDIR.get();
        // Read before createDirectories so that the finally block removes the directory only if
        // this test made it, and leaves an existing config folder in place.
        boolean made = Files.notExists(directory);
        Path settings = Files.createDirectories(directory).resolve("b7_core-graphics.properties");
        Files.writeString(settings, "textureBudget = potato\n");
        try {
            assertEquals(List.of("atlas minecraft:textures/atlas/blocks.png, mipmap levels 1"), game.run("reload"));
        } finally {
            Files.delete(settings);
            if (made) Files.delete(directory);
        }
        assertEquals(List.of("atlas minecraft:textures/atlas/blocks.png, mipmap levels 4"), game.run("reload"));
    }
}
