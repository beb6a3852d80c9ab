package de.calsator.neofab.neoforge.event.entity.player;

import de.calsator.neofab.bus.api.ICancellableEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** Game-bus events about a player using a hand on something. */
public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    /** The level of the player. */
    public Level getLevel() {
        return getEntity().level();
    }

    public InteractionHand getHand() {
        return hand;
    }

    /** The position of the block used. */
    public BlockPos getPos() {
        return pos;
    }

    /**
     * Posted on the server and on the client before a player uses a block with a hand. If a
     * listener cancels it, neither the block nor the item is used and the use ends with the
     * cancellation result; otherwise {@code useBlock} or {@code useItem} set to FALSE skips that
     * part of the use.
     */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final @Nullable BlockHitResult hitVec;
        private TriState useBlock = TriState.DEFAULT;
        private TriState useItem = TriState.DEFAULT;
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, @Nullable BlockHitResult hitVec) {
            super(player, hand, pos);
            this.hitVec = hitVec;
        }

        /** Where the block was hit, or null if unknown. */
        public @Nullable BlockHitResult getHitVec() {
            return hitVec;
        }

        /** Whether the block's use runs: FALSE skips it, DEFAULT and TRUE let it run. */
        public TriState getUseBlock() {
            return useBlock;
        }

        public void setUseBlock(TriState useBlock) {
            this.useBlock = useBlock;
        }

        /** Whether the item's use runs: FALSE skips it, DEFAULT and TRUE let it run. */
        public TriState getUseItem() {
            return useItem;
        }

        /** The result the use ends with when the event is cancelled; PASS unless set. */
        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public void setCancellationResult(InteractionResult result) {
            this.cancellationResult = result;
        }
    }

    /**
     * Posted on the server when a player starts hitting a block (a left click). Cancelling it stops
     * the hit.
     */
    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        /** The stage of the left click. */
        public enum Action {
            /** The player starts hitting the block. */
            START
        }

        private final Action action;

        public LeftClickBlock(Player player, BlockPos pos, Action action) {
            super(player, InteractionHand.MAIN_HAND, pos);
            this.action = action;
        }

        public Action getAction() {
            return action;
        }
    }
}
