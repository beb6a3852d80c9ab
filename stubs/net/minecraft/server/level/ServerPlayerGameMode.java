package net.minecraft.server.level;

import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;

import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's server-side handling of a player's block actions. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** The player's game mode. */
    public net.minecraft.world.level.GameType getGameModeForPlayer() {
        return player.gameMode();
    }

    /**
     * A right click on a block: the right-click event goes first and may cancel it or skip the
     * block or the item; then the block reacts to the held item first (unless the player
     * sneaks with something in hand), then, when it asks for it, to the empty hand; otherwise
     * the item is used on the block (a block item places its block).
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (player.isSpectator()) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        boolean skipBlock = event.getUseBlock() == TriState.FALSE
                || event.getUseBlock() != TriState.TRUE && player.isSecondaryUseActive() && !stack.isEmpty();
        if (!skipBlock) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) return empty;
            }
        }
        if (stack.isEmpty() || event.getUseItem() == TriState.FALSE) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }

    /**
     * A player starts hitting a block (a left click): the left-click event goes first and may
     * cancel the hit. Returns whether the hit went on (breaking takes more hits; see
     * {@link #destroyBlock}).
     */
    public boolean startHitting(net.minecraft.core.BlockPos pos) {
        if (player.isSpectator() || player.level().getBlockState(pos).isAir()) return false;
        return !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled();
    }

    /** A player breaking a block: it drops its loot unless the player is in creative mode or lacks the right tool. */
    public boolean destroyBlock(net.minecraft.core.BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.isSpectator()) return false;
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
        return level.destroyBlock(pos, !player.isCreative() && broken == state && player.hasCorrectToolForDrops(state), player, 512);
    }
}
