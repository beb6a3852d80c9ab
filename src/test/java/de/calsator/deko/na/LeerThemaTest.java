/*
 * Sets decor books and ruin containers with thema and leer values by console and checks which
 * blocks accept those properties. A book pile takes both, a single book takes only thema, and
 * among the ruin blocks only the wooden crate takes leer.
 */
package de.calsator.deko.na;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The {@code thema} and {@code leer} states of decor books and still ruin containers. */
class LeerThemaTest {
    private final Game game = Game.start(Dist.CLIENT);


    @Test
    void booksHaveAThemeAndPilesHowEmptyTheyAre() {
        // facing=north shows up in both states although the commands never set it.
        List<String> out = game.run("setblock 8200 64 8200 b7_decor:bookpile_2[thema=3,leer=5]", "show 8200 64 8200",
                "setblock 8201 64 8200 b7_decor:book[thema=7]", "show 8201 64 8200");
        assertTrue(out.containsAll(List.of("block Block{b7_decor:bookpile_2}[facing=north,thema=3,leer=5]", "block Block{b7_decor:book}[facing=north,thema=7]")), out::toString);
        // setblock answers an unknown property with this error line instead of placing anything,
        // which is how an absent property is checked here and below.
        assertEquals(List.of("error: Block b7_decor:book does not have property 'leer'"), game.run("setblock 8202 64 8200 b7_decor:book[leer=0]"));
    }

    @Test
    void onlyListedStillRuinContainersWithSeveralStagesGetLeer() {
        List<String> out = game.run("setblock 8210 64 8200 b7_ruins:wooden_crate[leer=3]", "show 8210 64 8200");
        assertTrue(out.contains("block Block{b7_ruins:wooden_crate}[facing=north,leer=3]"), out::toString);
        // The kitchen cabinet moves; the rubble pile is listed with a single stage.
        assertEquals(List.of("error: Block b7_ruins:kitchen_cabinet does not have property 'leer'"), game.run("setblock 8211 64 8200 b7_ruins:kitchen_cabinet[leer=0]"));
        assertEquals(List.of("error: Block b7_ruins:rubble_pile does not have property 'leer'"), game.run("setblock 8212 64 8200 b7_ruins:rubble_pile[leer=0]"));
    }
}
