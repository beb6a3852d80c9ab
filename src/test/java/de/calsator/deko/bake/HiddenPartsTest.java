package de.calsator.deko.bake;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Parts the Behelf client hides are left out of the bake and of what the renderer draws. */
class HiddenPartsTest {
    private final Game game = Game.start(Dist.CLIENT);

    @Test
    void aHiddenMarkerTakesTheFurnitureOutOfTheMeshAndItsPartOutOfTheFrame() {
        game.run("tp 16050.5 64 16050.5 0 0", "place b7_decor:office_desk 16050 64 16053 north", "give minecraft:air",
                "send b7_decor:move_part 16050,64,16053 0 255 0.0 1", "mouse hold 55");
        assertEquals(List.of("mesh at 16050, 64, 16053: 2 baked parts"), frameAt());
        game.run("behelf hide 16050 64 16053 b7_decor:block/office_desk_drawer");
        assertEquals(List.of("model b7_decor:block/office_desk_door at 16050, 64, 16053, centre 8.0 8.0 8.0 px"), frameAt());
    }

    /** What a frame draws at the desk. */
    private List<String> frameAt() {
        return game.run("frame").stream().filter(line -> line.contains(" 16050, 64, 16053")).toList();
    }
}
