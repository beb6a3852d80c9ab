/*
 * Feeds Macaw ids through each path by which the game reads block states: a setblock state string,
 * a saved chunk palette, a structure palette, b7_cities' decor placement and a saved block entity.
 * It then checks in the host's "load" and "show" output that each arrives as its b7 successor.
 * Every assertion passes out::toString so that a failure prints the whole output.
 */
package de.ixvenia.dtcfurniture.migration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Macaw block-state strings, saved block entities and b7_cities' decor, translated by the mixins as the game reads them. */
class MacawMixinsTest {
    private final Game game = Game.start(Dist.CLIENT);


    @Test
    void macawStateStringNamesTheSuccessorWithItsValues() {
        // Macaw's half=upper and colour=black become the black garage door block with part=top,
        // facing north and closed.
        List<String> out = game.run("setblock 8000 64 8000 mcwdoors:garage_door[half=upper,colour=black]", "show 8000 64 8000");
        assertTrue(out.getFirst().startsWith("block Block{b7_furniture:garage_door_black}[facing=north,open=false,powered=false,part=top,"), out::toString);
    }

    @Test
    void macawWallBooleansBecomeWallSides() {
        // Macaw's boolean wall sides become wall side values: true turns to low, an unset side to
        // none, and up to false.
        List<String> out = game.run("setblock 8002 64 8000 mcwfences:concrete_wall[north=true,south=true]", "show 8002 64 8000");
        assertTrue(out.getFirst().startsWith("block Block{b7_decor:concrete_wall}"), out::toString);
        assertTrue(out.getFirst().contains("north=low") && out.getFirst().contains("east=none") && out.getFirst().contains("up=false"), out::toString);
    }

    @Test
    void macawGarageDoorInASavedChunkPaletteAndAStructurePaletteLoadsAsItsSuccessor() {
        // out holds the load line first and the show line second, so the structure command adds no
        // line of its own.
        List<String> out = game.run("load 11600 64 11500 mcwdoors:garage_door[half=upper,colour=black] {}",
                "structure 11602 64 11500 {palette:[{Name:\"mcwdoors:garage_door\",Properties:{half:\"upper\",colour:\"black\"}}],blocks:[{pos:[0,0,0],state:0}]}",
                "show 11602 64 11500");
        assertTrue(out.getFirst().startsWith("loaded Block{b7_furniture:garage_door_black}[facing=north,open=false,powered=false,part=top,"), out::toString);
        assertTrue(out.get(1).startsWith("block Block{b7_furniture:garage_door_black}[facing=north,open=false,powered=false,part=top,"), out::toString);
    }

    @Test
    void macawDecorPlacedByCitiesLandsAsTheSuccessor() {
        // The first output line comes from citydecor and the second from show, which is the one
        // checked.
        List<String> out = game.run("citydecor 16020 64 16000 mcwdoors:garage_door half=upper colour=black", "show 16020 64 16000");
        assertTrue(out.get(1).startsWith("block Block{b7_furniture:garage_door_black}[facing=north,open=false,powered=false,part=top,"), out::toString);
    }

    @Test
    void savedMacawWardrobeLoadsWithItsItemsMovedIntoItsSlots() {
        // The saved Macaw wardrobe keeps an apple in Slot 40. Once loaded, the block entity takes
        // the b7 wardrobe id and the apple moves to Slot 0.
        List<String> out = game.run("load 8004 64 8000 mcwfurnitures:wardrobe {id:\"mcwfurnitures:wardrobe\",Items:[{Slot:40b,id:\"minecraft:apple\",count:3}]}",
                "show 8004 64 8000");
        assertTrue(out.contains("loaded Block{b7_furniture:wardrobe}[facing=north,half=lower] with block entity b7_furniture:wardrobe"), out::toString);
        assertTrue(out.contains("data {id:\"b7_furniture:wardrobe\",x:8004,y:64,z:8000,Items:[{Slot:0b,id:\"minecraft:apple\",count:3}]}"), out::toString);
    }
}
