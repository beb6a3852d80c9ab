package de.ixvenia.dtcfurniture.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.neofab.api.distmarker.Dist;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import host.Game;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;

import org.junit.jupiter.api.Test;

/** The rules the cooking pieces rest on: which block entities tick where, and how long food takes. */
class CookingRulesTest {
    private final Game game = Game.start(Dist.CLIENT);
    private final ServerLevel level = game.server.overworld();

    private boolean ticks(String id, Level side) {
        var block = (FurnitureBlock) ModRegistry.BLOCK_MAP.get(id).get();
        return ((EntityBlock) block).getTicker(side, block.defaultBlockState(), ModRegistry.type(block.spec().be)) != null;
    }

    @Test
    void whatCooksRingsOrBurnsTicks() {
        // Stoves and microwaves cook and the doorbell goes out on the server; cookers also smoke on the client.
        for (String id : List.of("light_stove", "light_microwave", "doorbell")) {
            assertTrue(ticks(id, level) && !ticks(id, game.client.level), id);
        }
        for (String id : List.of("grill", "frying_pan", "light_toaster")) {
            assertTrue(ticks(id, level) && ticks(id, game.client.level), id);
        }
        // A fridge keeps food as it is.
        assertFalse(ticks("light_fridge", level) || ticks("light_freezer", level) || ticks("white_lamp", level) || ticks("light_switch", level));
    }

    @Test
    void everyStartedGroupOfFourTakesAnotherRound() {
        NonNullList<ItemStack> slots = NonNullList.withSize(1, new ItemStack(Items.BEEF, 5));
        Cooking cooking = new Cooking(() -> slots, 1);
        // Smoking beef takes 100 ticks, twice for five pieces.
        for (int i = 1; i < 200; i++) assertFalse(cooking.tick(level, Cooking.Mode.OVEN));
        assertTrue(cooking.tick(level, Cooking.Mode.OVEN));
        assertEquals("5 minecraft:cooked_beef", slots.getFirst().toString());
        // Cooked beef has no recipe: it stays as it is.
        assertFalse(cooking.canCook(level, Cooking.Mode.CAMPFIRE, slots.getFirst()));
    }
}
