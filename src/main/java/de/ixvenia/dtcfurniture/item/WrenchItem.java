/*
 * Wrench behaviour only applies to positions LinkManager reports as linkable; other clicks return
 * PASS so they fall through to normal handling. On the client, the clicked position and the sneak
 * state go to ClientHooks. On the server, a ServerPlayer's click goes to LinkManager.interact.
 */
package de.ixvenia.dtcfurniture.item;

import de.ixvenia.dtcfurniture.client.ClientHooks;
import de.ixvenia.dtcfurniture.power.LinkManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Tool for linking blocks; the client is told whether secondary use (sneak) was active. */
public class WrenchItem extends ToolItem {
    public WrenchItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!LinkManager.linkable(context.getLevel(), context.getClickedPos())) {
            return InteractionResult.PASS;
        }
        if (context.getLevel().isClientSide()) {
            // With no player, clear is false.
            boolean clear = context.getPlayer() != null && context.getPlayer().isSecondaryUseActive();
            ClientHooks.onWrenchUse(context.getClickedPos(), clear);
            return InteractionResult.SUCCESS;
        }
        if (context.getPlayer() instanceof ServerPlayer player) {
            LinkManager.interact(player, context.getClickedPos());
        }
        // Returns success on the server even when the user is not a ServerPlayer and nothing was
        // linked.
        return InteractionResult.SUCCESS_SERVER;
    }
}
