package com.dtc.immersiveloot;

import com.dtc.immersiveloot.api.FurnitureContentsApi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for DTC Immersive Loot's furniture reveal: contents made at once when furniture is
 * forced open, and loot rolled from its tables ({@code b7_loot:<name>}) for a player at a place.
 */
public final class FurnitureReveal {
    private FurnitureReveal() {
    }

    /** Makes the compartment's contents now (rolled for the player unless it was searched before). */
    public static void reveal(ServerPlayer player, BlockPos pos, int part) {
        FurnitureContentsApi.compartment(player, pos, part);
    }

    /** The stacks the loot table {@code b7_loot:<lootTable>} gives the player at the position. */
    public static List<ItemStack> roll(ServerPlayer player, ServerLevel level, BlockPos pos, String lootTable) {
        SimpleContainer rolled = new SimpleContainer(FurnitureContentsApi.SLOTS);
        fill(player, level, pos, lootTable, rolled);
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < rolled.getContainerSize(); slot++) {
            if (!rolled.getItem(slot).isEmpty()) stacks.add(rolled.getItem(slot));
        }
        return stacks;
    }

    /** Rolls the loot table {@code b7_loot:<lootTable>} for the player at the position into empty slots of the container. */
    public static void fill(ServerPlayer player, ServerLevel level, BlockPos pos, String lootTable, Container into) {
        LootTable table = level.getServer().reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("b7_loot", lootTable)));
        table.fill(into, new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.CHEST), level.getRandom().nextLong());
    }
}
