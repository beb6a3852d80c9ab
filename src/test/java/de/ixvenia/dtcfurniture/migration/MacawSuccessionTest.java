/*
 * Checks that Macaw item, block and block-entity ids resolve to b7 successors through the built-in
 * registries while the Macaw mods are absent, and that an unlisted Macaw id stays unregistered.
 */
package de.ixvenia.dtcfurniture.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.macaw.MacawBlocks;

import host.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Macaw ids carried on while the Macaw mods are absent. */
class MacawSuccessionTest {
    private final Game game = Game.start(Dist.CLIENT);

    @Test
    void macawIdsNameTheirSuccessors() {
        // Giving the Macaw door id hands the player one white garage door.
        assertEquals(List.of("holding 1 b7_furniture:garage_door_white"), game.run("give mcwdoors:garage_door"));
        // This one leads on through the Refurbished Furniture alias.
        assertEquals(List.of("holding 1 b7_furniture:oak_drawer"), game.run("give mcwfurnitures:oak_drawer"));
        game.run("setblock 7600 64 7600 mcwfences:chain_link_fence");
        // Setting the Macaw fence id places exactly the MacawBlocks.CHAIN_LINK_FENCE block.
        assertSame(MacawBlocks.CHAIN_LINK_FENCE, game.server.overworld().getBlockState(new BlockPos(7600, 64, 7600)).getBlock());
        // The Macaw block-entity id looks up the wardrobe's own block-entity type.
        assertSame(MacawBlocks.WARDROBE_BE, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.parse("mcwfurnitures:wardrobe")));
        // A listed Macaw door id is registered, while the unlisted one is not.
        assertTrue(BuiltInRegistries.BLOCK.containsKey(Identifier.parse("mcwdoors:shop_door")));
        assertFalse(BuiltInRegistries.BLOCK.containsKey(Identifier.parse("mcwdoors:unlisted_door")));
    }
}
