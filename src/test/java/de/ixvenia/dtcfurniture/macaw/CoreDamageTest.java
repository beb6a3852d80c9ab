/*
 * Drives garage and shop doors through the host's damage commands and b7_core's block HP: an
 * explosion, a hit, an arrow shot and bullets. Each result is read back from the DAMAGE and GLASS
 * block-state properties and from ShopDoorBlock.NEEDS_HP_REPAIR. The repair hammer is then
 * expected to restore broken glass, and in survival only at the cost of an iron ingot. Each test
 * teleports to its own coordinates and places its doors there.
 */
package de.ixvenia.dtcfurniture.macaw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Garage and shop doors damaged by the game's hits through b7_core's block HP, and the repair hammer. */
class CoreDamageTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();

    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    /**
     * Reads GLASS from the cell at y 65, one above the y 64 cell where the tests place the door.
     */
    private ShopDoorBlock.Glass glass(int x, int z) {
        return at(x, 65, z).getValue(ShopDoorBlock.GLASS);
    }

    @Test
    void anExplosionDentsTheWholeGarageDoorRowInsteadOfBreakingACell() {
        // The two cells stand side by side as one door row, with the blast centre in front of
        // them. The assertion expects both cells to carry LIGHT damage rather than one broken
        // cell.
        game.run("tp 15100.5 64 15100.5 0 0", "place b7_furniture:garage_door_white 15100 63 15105 up",
                "place b7_furniture:garage_door_white 15101 63 15105 up", "explode 15100.5 64.5 15103.5 4");
        assertEquals(List.of(GarageDoorBlock.Damage.LIGHT, GarageDoorBlock.Damage.LIGHT),
                List.of(at(15100, 64, 15105).getValue(GarageDoorBlock.DAMAGE), at(15101, 64, 15105).getValue(GarageDoorBlock.DAMAGE)));
    }

    @Test
    void aHitBreaksTheShopDoorGlassByDamageAndTheHammerRepairsIt() {
        game.run("tp 15110.5 64 15100.5 0 0", "place b7_furniture:shop_door 15110 63 15103 up", "hit 15110 64 15103");
        assertEquals(ShopDoorBlock.Glass.BROKEN, glass(15110, 15103));
        // The hammer is used on the upper cell. Afterwards the glass is intact and NEEDS_HP_REPAIR
        // reports nothing left to repair at the lower cell.
        game.run("give b7_core:repair_hammer", "use 15110 65 15103 north");
        assertEquals(ShopDoorBlock.Glass.INTACT, glass(15110, 15103));
        assertFalse(ShopDoorBlock.NEEDS_HP_REPAIR.test(level, new BlockPos(15110, 64, 15103)));
        // A bullet into the repaired door breaks the glass again, so a refit leaves it breakable.
        game.run("bullet 15110 64 15103 north");
        assertEquals(ShopDoorBlock.Glass.BROKEN, glass(15110, 15103));
    }

    @Test
    void theHammerRefitsGlassBrokenByAnArrowForAnIronIngot() {
        GameType mode = game.player.gameMode.getGameModeForPlayer();
        game.player.getInventory().clearContent();
        game.run("tp 15120.5 64 15100.5 0 0", "mode survival", "place b7_furniture:shop_door 15120 63 15103 up",
                "shoot 15120 64 15103 north 15120.5 64.8 15103.0", "give b7_core:repair_hammer");
        // Without an ingot the use fails with this overlay line, and the glass stays broken.
        assertTrue(game.run("use 15120 64 15103 north").contains("[overlay] You need an iron ingot to refit the glass"));
        assertEquals(ShopDoorBlock.Glass.BROKEN, glass(15120, 15103));
        // With an iron ingot now in the inventory, the hammer use refits the glass. The final mode
        // line restores the saved mode.
        game.run("give minecraft:iron_ingot", "quickmove 0", "give b7_core:repair_hammer", "use 15120 64 15103 north", "mode " + mode);
        assertEquals(ShopDoorBlock.Glass.INTACT, glass(15120, 15103));
        // The menu listing must no longer name iron_ingot, which shows the refit consumed it.
        assertFalse(game.run("menu").stream().anyMatch(line -> line.contains("iron_ingot")), "the ingot is used up");
    }

    @Test
    void aBulletPassesTheBrokenGlassButDamagesTheFrame() {
        game.run("tp 15130.5 64 15100.5 0 0", "place b7_furniture:shop_door 15130 63 15103 up", "shoot 15130 64 15103 north 15130.5 64.8 15103.0");
        BlockPos lower = new BlockPos(15130, 64, 15103);
        // A bullet at the same 64.8 height passes through the already broken glass and leaves the
        // door with no HP to repair.
        assertEquals(List.of("bullet passed through 15130, 64, 15103"), game.run("bullet 15130 64 15103 north 15130.5 64.8 15103.0"));
        assertFalse(ShopDoorBlock.NEEDS_HP_REPAIR.test(level, lower));
        // A bullet at 64.3, below the glass band, hits the frame for 6.0 block damage, and the
        // door then needs HP repair.
        assertEquals(List.of("bullet hit 15130, 64, 15103: block damage 6.0"), game.run("bullet 15130 64 15103 north 15130.5 64.3 15103.0"));
        assertTrue(ShopDoorBlock.NEEDS_HP_REPAIR.test(level, lower));
    }
}
