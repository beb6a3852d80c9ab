package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Minecraft's container: a fixed number of item slots. */
public interface Container {
    /** How far beyond the block interaction range a container stays usable. */
    float DEFAULT_DISTANCE_BUFFER = 4.0f;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    /** Takes up to {@code amount} items out of the slot. */
    ItemStack removeItem(int slot, int amount);

    /** Takes the whole stack out of the slot without marking the container changed. */
    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    /** The most items one slot holds. */
    default int getMaxStackSize() {
        return 99;
    }

    /** The most items of this stack one slot holds. */
    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    /** Whether the slot takes this stack; every slot takes every item unless the container says otherwise. */
    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    void setChanged();

    /** Whether the player may still use this container. */
    boolean stillValid(Player player);

    /** Empties every slot. */
    void clearContent();

    /** Someone opened a menu over this container. */
    default void startOpen(ContainerUser user) {
    }

    /** Someone closed a menu over this container. */
    default void stopOpen(ContainerUser user) {
    }

    /** Whether the menu shows this container. */
    default boolean isMatchingContainerMenu(AbstractContainerMenu menu) {
        return false;
    }

    /** Whether the block entity is still in its level and the player is within reach of it. */
    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
        return stillValidBlockEntity(blockEntity, player, DEFAULT_DISTANCE_BUFFER);
    }

    /** Whether the block entity is still in its level and the player is within reach plus {@code distance}. */
    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player, float distance) {
        Level level = blockEntity.getLevel();
        BlockPos pos = blockEntity.getBlockPos();
        if (level == null || level.getBlockEntity(pos) != blockEntity) return false;
        return player.isWithinBlockInteractionRange(pos, distance);
    }
}
