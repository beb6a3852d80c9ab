/*
 * Registers a RightClickBlock listener that cancels every use at keyboardOnly unless
 * InteractionIntentContext rates it a keyboard block use. It then shows a click on the door
 * refused and a move_part drag let through. keyboardOnly is static and volatile, set by the test
 * and read by the listener.
 */
package de.ixvenia.dtcfurniture.motion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.ixvenia.dtccore.api.InteractionIntentContext;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** A door dragged on purpose counts as a keyboard use of the block, which rules against mouse uses let through. */
class KeyboardIntentTest {
    private final Game game = Game.start(Dist.CLIENT);
    /** Where a pack rule refuses every use but a keyboard one. */
    private static volatile BlockPos keyboardOnly;

    @Test
    void aDraggedDoorPassesARuleThatRefusesMouseUses() {
        // While keyboardOnly is null the equals check is false, so the rule acts only between its
        // set and its reset.
        Bruecke.addListener(NeoForge.EVENT_BUS, event -> {
            if (event.getPos().equals(keyboardOnly) && !InteractionIntentContext.isKeyboardBlockOnly(event)) event.setCanceled(true);
        }, PlayerInteractEvent.RightClickBlock.class);
        game.run("tp 15200.5 64 15200.5 0 0", "give minecraft:air", "setblock 15200 64 15203 minecraft:oak_door[facing=north]",
                "setblock 15200 65 15203 minecraft:oak_door[facing=north,half=upper]");
        BlockPos door = new BlockPos(15200, 64, 15203);
        keyboardOnly = door;
        game.run("use 15200 64 15203 north");
        assertFalse(game.server.overworld().getBlockState(door).getValue(BlockStateProperties.OPEN), "a click is a mouse use");
        // The move_part drag takes the door to 120, and the stored 120 below shows it passed the
        // rule that stopped the click.
        game.run("send b7_furniture:move_part 15200,64,15203 -1 120 1.0 0");
        keyboardOnly = null;
        assertEquals(120, VanillaOpenings.stored(game.server.overworld(), door));
    }
}
