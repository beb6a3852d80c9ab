package com.dtc.immersiveloot;

import com.dtc.immersiveloot.adapter.IntegrationRegistry;
import com.dtc.immersiveloot.api.FurnitureContentsApi;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for DTC Immersive Loot's loot key: the registered handlers come first; then the key
 * searches the furniture the player aims at: a block with a block entity, or a block whose content
 * mod's adapter leaves it to Immersive Loot's own mechanism. A block entity that is a container is
 * searched as it is (filled with furniture loot first); any other block shows its first compartment.
 * A damage lock keeps the search shut.
 */
public final class LootKeyInteractionService {
    private LootKeyInteractionService() {
    }

    /** The player pressed the loot key; true when something took it. */
    public static boolean tryOpen(ServerPlayer player) {
        for (Predicate<ServerPlayer> handler : FurnitureContentsApi.lootKeyHandlers()) {
            if (handler.test(player)) {
                return true;
            }
        }
        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(player.blockInteractionRange())),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        BlockPos pos = hit.getBlockPos();
        if (hit.getType() != HitResult.Type.BLOCK) {
            return false;
        }
        Block block = level.getBlockState(pos).getBlock();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null && !IntegrationRegistry.searchedByLoot(BuiltInRegistries.BLOCK.getKey(block))) {
            return false;
        }
        if (FurnitureDamageLocks.holds(player, level, pos)) {
            return true;
        }
        Container contents;
        if (blockEntity instanceof Container own) {
            FurnitureContentsApi.prepareNative(player, pos, own);
            contents = own;
        } else {
            contents = FurnitureContentsApi.compartment(player, pos, 0);
        }
        int rows = Math.min(6, contents.getContainerSize() / 9);
        if (rows < 1) {
            return false;
        }
        player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> new FurnitureMenu(id, inventory, contents, rows, pos, 0),
                Component.translatable(block.getDescriptionId())));
        return true;
    }
}
