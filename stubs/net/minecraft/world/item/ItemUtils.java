package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's item helpers. */
public final class ItemUtils {
    private ItemUtils() {}

    /**
     * Turns one of the held stack into the filled item: in creative the held stack stays and the
     * filled item is added to the inventory if missing; otherwise one is used up and the filled
     * item replaces a used-up stack or goes into the inventory (dropped if full).
     */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack filled) {
        if (player.getAbilities().instabuild) {
            if (player.getInventory().countItem(filled.getItem()) == 0) player.getInventory().add(filled);
            return held;
        }
        held.consume(1, player);
        if (held.isEmpty()) return filled;
        player.getInventory().placeItemBackInInventory(filled);
        return held;
    }
}
