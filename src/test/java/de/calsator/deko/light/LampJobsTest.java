/*
 * Places lamp variants with console commands on a client game and reads block states, shapes and
 * light from the overworld. The tests cover where each mounting form can go and dropping when
 * support is removed. They also cover shape and collision output, light against damage, the pole
 * parts, and power through the grid ticker.
 */
package de.calsator.deko.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.api.power.PowerModule;
import de.ixvenia.dtcfurniture.api.power.PowerTicker;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The lamp jobs, played through the stand-in client with its integrated server. */
class LampJobsTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();


    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    @Test
    void eachFormGoesOnlyWhereItHasHold() {
        // Stone at y 66 gives the first ceiling lamp its hold, so it ends up at y 65. The second
        // ceiling lamp is aimed up from a floor and must not be placed. The sconce goes on the
        // stone's north face, one cell toward z 102.
        game.run("tp 100.5 64 100.5 0 0", "setblock 100 66 103 minecraft:stone",
                "place b7_decor:lamp_ceiling_round_wired 100 66 103 down",
                "place b7_decor:lamp_ceiling_round_wired 102 63 103 up",
                "place b7_decor:lamp_wall_sconce_wired 100 66 103 north",
                "place b7_decor:lamp_bollard_wired 104 63 103 up");
        assertTrue(at(100, 65, 103).getBlock() instanceof LampBlock);
        assertTrue(at(102, 64, 103).isAir(), "a ceiling lamp finds no hold on a floor");
        assertEquals("north", at(100, 66, 102).getValue(LampBlock.FACING).getName());
        // A POLE lamp needs no hold and has no facing.
        assertTrue(at(104, 64, 103).getBlock() instanceof LampBlock);
    }

    @Test
    void lampFallsWhenItsSupportGoes() {
        game.run("tp 110.5 64 110.5 0 0", "setblock 110 66 113 minecraft:stone",
                "place b7_decor:lamp_ceiling_round_wired 110 66 113 down", "setblock 110 66 113 minecraft:air");
        // Once the stone is gone, the lamp cell must be air with one lamp item in it, so the lamp
        // dropped rather than hanging on.
        List<String> out = game.run("show 110 65 113");
        assertTrue(out.contains("block Block{minecraft:air}"), out::toString);
        assertTrue(out.contains("item 1 b7_decor:lamp_ceiling_round_wired"), out::toString);
    }

    @Test
    void shapesComeFromTheSpecAndTheCollisionTable() {
        game.run("tp 120.5 64 120.5 0 0", "place b7_decor:lamp_floor_standard_wired 120 63 122 up",
                "setblock 121 64 122 b7_decor:lamp_floor_standard[facing=north]",
                "place b7_decor:lamp_panel_square_wired 122 63 122 up");
        // The wired lamp facing north has a table entry; the grid lamp falls back to the spec.
        assertTrue(game.run("show 120 64 122").contains("light 0, shape [4 0 4 - 12 16 12], collision [7 0 7 - 9 16 9]"));
        // It has the same visible shape as the wired lamp at x 120, but its collision box spans 6
        // to 10 instead of 7 to 9, and it shines at 13 where the wired one is dark.
        assertTrue(game.run("show 121 64 122").contains("light 13, shape [4 0 4 - 12 16 12], collision [6 0 6 - 10 16 10]"));
        // Panels collide as a full block with anything but projectiles.
        assertTrue(game.run("show 122 64 122").contains("light 0, shape [2 0 2 - 14 1 14], collision [0 0 0 - 16 16 16]"));
    }

    @Test
    void lightFallsWithDamage() {
        int[] light = new int[4];
        for (int damage = 0; damage < 4; damage++) {
            // Replaces the lamp at one cell with each damage value from 0 to 3 and records its
            // light; from damage 2 on, the light is 0.
            game.run("setblock 130 64 130 b7_decor:lamp_post_head[damage=" + damage + "]");
            light[damage] = at(130, 64, 130).getLightEmission();
        }
        assertEquals(List.of(14, 11, 0, 0), List.of(light[0], light[1], light[2], light[3]));
    }

    @Test
    void poleAndBaseArePlaced() {
        game.run("tp 140.5 64 140.5 0 0", "place b7_decor:street_pole_base 140 63 142 up", "place b7_decor:street_pole 140 64 142 up");
        assertTrue(at(140, 64, 142).getBlock() instanceof LampPoleBaseBlock);
        assertTrue(game.run("show 140 65 142").contains("light 0, shape [6 0 6 - 10 16 10], collision [6 0 6 - 10 16 10]"));
    }

    @Test
    void wiredLampLightsWhileTheGridPowersIt() {
        game.run("tp 150.5 64 150.5 0 0", "place b7_decor:lamp_desk_wired 150 63 152 up");
        PowerModule lamp = (PowerModule) level.getBlockEntity(new BlockPos(150, 64, 152));
        // The receiving flag is set once by hand before a single ticker pass, which must give
        // light 10.
        lamp.setNodeReceivingPower(true);
        PowerTicker.get(level).tick();
        assertEquals(10, at(150, 64, 152).getLightEmission());
        // Without a source reaching it in the next tick it goes dark again.
        PowerTicker.get(level).tick();
        assertFalse(at(150, 64, 152).getValue(LampBlock.POWERED));
    }
}
