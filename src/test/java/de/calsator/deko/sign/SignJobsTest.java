/*
 * Exercises the sign blocks end to end: placing items as wall or post signs, the edit screen
 * sending text, and the server cleaning SignTextPayload text and refusing it by distance or key.
 * It also covers the reader screen for keyed signs, the renderer's layout and a post dropping when
 * its support breaks. Each test works at its own coordinates.
 */
package de.calsator.deko.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.deko.sign.client.SignReadScreen;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The sign jobs, played through the stand-in client with its integrated server. */
class SignJobsTest {
    private final Game game = Game.start(Dist.CLIENT);


    /**
     * Casts whatever block entity sits at the position, so a non-sign block there makes the cast
     * fail.
     */
    private SignBlockEntity sign(int x, int y, int z) {
        return (SignBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(x, y, z));
    }

    @Test
    void pairedItemPlacesWallSignOnASideAndPostOnTop() {
        // Clicking the stone's north face at z 13 puts a wall sign at (10, 64, 12), and clicking
        // the top of (12, 63, 12) puts a post at y 64. The tone=2 item state carries into the
        // block's TONE.
        game.run("tp 10.5 64 10.5 0 0", "setblock 10 64 13 minecraft:stone",
                "place b7_decor:sign_official[tone=2] 10 64 13 north", "place b7_decor:sign_official 12 63 12 up");
        assertInstanceOf(WallSign.class, game.server.overworld().getBlockState(new BlockPos(10, 64, 12)).getBlock());
        assertEquals(2, game.server.overworld().getBlockState(new BlockPos(10, 64, 12)).getValue(SignBase.TONE));
        assertInstanceOf(PostSign.class, game.server.overworld().getBlockState(new BlockPos(12, 64, 12)).getBlock());
        assertTrue(game.run("tab b7_decor:signs").getFirst().endsWith("78 stacks"));
    }

    @Test
    void editorSendsTypedLinesToTheServer() {
        // The use targets (20, 64, 22), the wall sign in front of the stone, which opens the
        // editor.
        List<String> out = game.run("tp 20.5 64 20.5 0 0", "setblock 20 64 23 minecraft:stone",
                "place b7_decor:sign_number 20 64 23 north", "give minecraft:air", "use 20 64 22 north");
        assertTrue(out.contains("[screen] opened SignEditScreen \"Edit Sign\""), out::toString);
        // "key tab" moves to the second line before the ten digits are typed.
        out = game.run("type 12", "key tab", "type 1234567890", "close");
        assertTrue(out.contains("[screen] closed"), out::toString);
        // NUMBER lines hold at most 6 characters, so the edit box already cut the second line.
        assertEquals("12\n123456", sign(20, 64, 22).text());
        assertTrue(game.run("show 20 64 22").contains("client data {text:\"12\\n123456\"}"));
    }

    @Test
    void serverCleansAndChecksTheTextItReceives() {
        game.run("tp 30.5 64 30.5 0 0", "place b7_decor:sign_street 30 63 32 up");
        BlockPos pos = new BlockPos(30, 64, 32);
        // The text holds a section sign, a tab, a 30-character line, a blank line, a fourth line
        // and a trailing newline. The tab removal joins "St" and "reet" into "Street".
        ClientPacketDistributor.sendToServer(new SignTextPayload(pos, "Ma\u00a7in St\treet\nabcdefghijklmnopqrstuvwxyz0123\n  \nfourth\n"));
        game.tick();
        // Control characters and section signs go, lines are cut to 26, STREET_POST keeps 3 lines
        // and the blank tail is dropped.
        assertEquals("Main Street\nabcdefghijklmnopqrstuvwxyz", sign(30, 64, 32).text());

        // The player moves 10 blocks east, and the payload sent from there leaves the text
        // unchanged.
        game.run("tp 40.5 64 40.5");
        ClientPacketDistributor.sendToServer(new SignTextPayload(pos, "too far"));
        game.tick();
        assertEquals("Main Street\nabcdefghijklmnopqrstuvwxyz", sign(30, 64, 32).text());

        // The merge sets a key and blanks the text, so the still-empty text after "keyed" shows
        // the server refused the payload for a keyed sign.
        game.run("tp 30.5 64 30.5", "data merge block 30 64 32 {key:\"gui.b7_decor.sign.title\",text:\"\"}");
        ClientPacketDistributor.sendToServer(new SignTextPayload(pos, "keyed"));
        game.tick();
        assertEquals("", sign(30, 64, 32).text());
    }

    @Test
    void keyedSignOpensTheReader() {
        // The board gets a key, so using it opens SignReadScreen instead of the editor.
        game.run("tp 50.5 64 50.5 0 0", "place b7_decor:sign_board 50 63 52 up",
                "data merge block 50 64 52 {key:\"gui.b7_decor.sign.close\"}", "give minecraft:air");
        List<String> out = game.run("use 50 64 52 north");
        assertInstanceOf(SignReadScreen.class, game.client.gui.screen(), out::toString);
        assertTrue(game.run("screen").contains("  Click or press Esc to close"));
        // A click anywhere closes the reader and leaves no screen.
        game.run("click 1 1");
        assertNull(game.client.gui.screen());
    }

    @Test
    void rendererLaysOutTheSignText() {
        game.run("tp 60.5 64 60.5 0 0", "place b7_decor:sign_info 60 63 62 up");
        ClientPacketDistributor.sendToServer(new SignTextPayload(new BlockPos(60, 64, 62), "Info\nopen daily from nine"));
        game.tick();
        // Keeps only the frame lines for text drawn at this sign's position.
        List<String> frame = game.run("frame").stream().filter(l -> l.startsWith("text at 60, 64, 62")).toList();
        // The head line is upper case and the long body line is split at a space.
        assertTrue(frame.getFirst().contains("\"INFO\""), frame::toString);
        assertTrue(frame.size() >= 3, frame::toString);
    }

    @Test
    void postWithoutSupportDrops() {
        // Survival mode makes breaking drop items. Breaking the block under the post at y 63 must
        // take the post at y 64 with it.
        game.run("tp 70.5 64 70.5 0 0", "place b7_decor:sign_warning 70 63 72 up", "mode survival");
        assertEquals(SignKind.WARNING_POST, ((SignBase) game.server.overworld().getBlockState(new BlockPos(70, 64, 72)).getBlock()).kind());
        List<String> out = game.run("break 70 63 72", "show 70 64 72");
        assertTrue(out.contains("block Block{minecraft:air}"), out::toString);
        assertTrue(out.contains("item 1 b7_decor:sign_warning"), out::toString);
    }
}
