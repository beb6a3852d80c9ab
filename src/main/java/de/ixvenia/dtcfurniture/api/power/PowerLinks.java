package de.ixvenia.dtcfurniture.api.power;

import de.ixvenia.dtcfurniture.power.LinkManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Access to the wrench link-making mechanic for other powered furniture. Add-on
 * blocks call {@link #interact} on a right-click with the wrench, which hands the
 * node's position to the link manager.
 */
public final class PowerLinks {
    /** The wrench item. */
    public static final Identifier WRENCH = Identifier.fromNamespaceAndPath("b7_furniture", "wrench");

    private PowerLinks() {
    }

    /** Is the stack the power wrench (by registry id)? */
    public static boolean isWrench(ItemStack stack) {
        // Checked by registry id, so any item registered under that id counts. The empty check
        // comes first.
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(WRENCH);
    }

    /**
     * Runs the wrench link interaction of {@code player} with {@code node}
     * (server side). Does nothing off the server or without a node.
     */
    public static void interact(Player player, PowerNode node) {
        // On the client the player is not a ServerPlayer, so this does nothing there, as it does
        // for a null node.
        if (player instanceof ServerPlayer sp && node != null) {
            LinkManager.interact(sp, node.getNodePosition());
        }
    }
}
