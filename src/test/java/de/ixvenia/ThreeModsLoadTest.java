/*
 * Checks that the three mods report as loaded, then reads each mod's block catalogue JSON from the
 * classpath and collects every id missing from the block registry, expecting none. It then places
 * one crate from each mod and checks a block entity dump, a registry key and a non-air block.
 */
package de.ixvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.fml.ModList;

import host.Game;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** b7_furniture, b7_decor and b7_ruins load together from their catalogues, and a block of each places. */
class ThreeModsLoadTest {
    private final Game game = Game.start(Dist.CLIENT);

    /**
     * Parses the resource as UTF-8 JSON. When wrapped is true, the top level is an object whose
     * "blocks" array holds the entries; otherwise the top level is the array itself. A missing
     * resource makes getResourceAsStream return null, and the reader constructor throws.
     */
    private static JsonArray entries(String resource, boolean wrapped) {
        JsonElement root = JsonParser.parseReader(new InputStreamReader(ThreeModsLoadTest.class.getResourceAsStream(resource), StandardCharsets.UTF_8));
        return wrapped ? root.getAsJsonObject().getAsJsonArray("blocks") : root.getAsJsonArray();
    }

    @Test
    void everyCatalogEntryIsRegisteredAndOneOfEachPlaces() {
        assertTrue(ModList.get().isLoaded("b7_furniture") && ModList.get().isLoaded("b7_decor") && ModList.get().isLoaded("b7_ruins"));
        List<String> missing = new ArrayList<>();
        // Each row holds a namespace, a resource path and a wrapped flag, where any non-empty
        // third string means wrapped. b7_decor's file is a bare array.
        for (String[] source : new String[][] {{"b7_furniture", "/data/b7_furniture/catalog.json", "wrapped"},
                {"b7_decor", "/b7_decor/blocks.json", ""}, {"b7_ruins", "/data/b7_ruins/ruinwerk/catalog.json", "wrapped"}}) {
            for (JsonElement entry : entries(source[1], !source[2].isEmpty())) {
                // Catalogue ids are paths only; the namespace comes from the row.
                Identifier id = Identifier.fromNamespaceAndPath(source[0], entry.getAsJsonObject().get("id").getAsString());
                if (!BuiltInRegistries.BLOCK.containsKey(id)) missing.add(id.toString());
            }
        }
        // Comparing against an empty list makes a failure print every missing id at once.
        assertEquals(List.of(), missing);

        List<String> out = new ArrayList<>();
        // The commands run one at a time and their output lines are gathered into out.
        for (String line : List.of("tp 200.5 64 200.5 0 0", "place b7_furniture:oak_crate 200 63 202 up",
                "place b7_decor:supply_crate 202 63 202 up", "place b7_ruins:wooden_crate 204 63 202 up", "show 200 64 202")) {
            out.addAll(game.run(line));
        }
        // The oak crate's block entity saves under the id b7_furniture:storage with empty Items.
        assertTrue(out.contains("data {id:\"b7_furniture:storage\",x:200,y:64,z:202,Items:[],Parts:[I;0]}"), out::toString);
        assertEquals("b7_decor:supply_crate", BuiltInRegistries.BLOCK.getKey(game.server.overworld().getBlockState(new BlockPos(202, 64, 202)).getBlock()).toString());
        assertFalse(game.server.overworld().getBlockState(new BlockPos(204, 64, 202)).isAir());
    }
}
