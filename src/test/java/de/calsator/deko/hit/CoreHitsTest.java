/*
 * Sends lamp hits through console commands in two setups. In a client game, a creative hand hit
 * and an arsenal bullet each leave a lamp at damage 2. In a server started from host.ServerMain
 * with spawn protection, the protected lamp stays whole and the other one breaks. Lamp damage is
 * read from the overworld block state at y 64.
 */
package de.calsator.deko.hit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.deko.light.LampBlock;
import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.test.SelfTestStartTest;

import host.Game;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hits that reach the decorations through b7_core's block hits and b7_arsenal's bullets. */
class CoreHitsTest {
    private final Game game = Game.start(Dist.CLIENT);

    /**
     * Reads the DAMAGE property at y 64, and getValue throws if the block there lacks that
     * property, so call it only on lamp cells.
     */
    private int damage(int x, int z) {
        return game.server.overworld().getBlockState(new BlockPos(x, 64, z)).getValue(LampBlock.DAMAGE);
    }

    @Test
    void aCreativeHitReachesALampThroughTheCoreAndABulletThroughTheArsenal() {
        GameType mode = game.player.gameMode.getGameModeForPlayer();
        game.run("tp 15000.5 64 15000.5 0 0", "mode creative", "setblock 15000 64 15003 b7_decor:lamp_post_head",
                "setblock 15002 64 15003 b7_decor:lamp_post_head");
        // the vanilla events leave a creative player's hit alone
        assertEquals(List.of("hit: stopped"), game.run("hit 15000 64 15003"));
        // Puts back the mode the player had before the test switched to creative, so the bullet is
        // not fired in creative mode.
        game.run("mode " + mode);
        assertEquals(List.of("bullet hit 15002, 64, 15003: block damage 0.0, no default effects"), game.run("bullet 15002 64 15003 north"));
        assertEquals(List.of(2, 2), List.of(damage(15000, 15003), damage(15002, 15003)));
    }

    @Test
    void underSpawnProtectionTheCoreHitIsRefused(@TempDir Path dir) throws Exception {
        String out = SelfTestStartTest.start(dir, "host.ServerMain", "-Dhost.spawnprotection=15005 -Dhost.mods=b7_core,b7_arsenal",
                "tp 15000.5 64 15000.5 0 0\nmode creative\nsetblock 15000 64 15003 b7_decor:lamp_post_head\n"
                + "setblock 15010 64 15003 b7_decor:lamp_post_head\nhit 15000 64 15003\nhit 15010 64 15003\nshow 15000 64 15003\nshow 15010 64 15003\nstop\n");
        // within 15005 blocks of the spawn the lamp stays whole, beyond it breaks
        int inside = out.indexOf("lamp_post_head}[damage=0,lit=true]");
        // The damage=0 line for the lamp inside the radius must come before the damage=2 line,
        // which matches the order of the two show commands in the script.
        assertTrue(out.contains("hit: goes on\nhit: stopped\n") && inside >= 0 && out.indexOf("lamp_post_head}[damage=2,lit=true]") > inside, out);
    }
}
