package de.ixvenia.dtcfurniture.block;

import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.ixvenia.dtcfurniture.blockentity.FixtureBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Empty-hand right-click gestures on fixtures, handled at
 * {@link PlayerInteractEvent.RightClickBlock}: the toilet's flush lever and the
 * drain box that empties a filled fixture. Only main-hand clicks by non-spectating,
 * non-sneaking players with both hands empty count; a handled click cancels the event.
 */
public final class FixtureEvents {

    /** Padding, in model sixteenths, added to the drain box on every axis for the hit test. */
    private static final double MARGIN = 0.25;

    /**
     * Holds only static handlers and is never instantiated.
     */
    private FixtureEvents() {}

    public static void rightClick(PlayerInteractEvent.RightClickBlock event) {
        // Only the main-hand event counts, so one click is never handled twice.
        if (event.isCanceled() || event.getHand() != InteractionHand.MAIN_HAND) return;
        Player player = event.getEntity();
        // A sneak-click is left to the block's own useWithoutItem, which drains.
        if (player.isSpectator() || player.isSecondaryUseActive()) return;
        // Both hands must be empty; otherwise the held item's own use goes ahead.
        if (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        // Toilets are tested first, so their lever takes priority over the drain box.
        if (state.getBlock() instanceof ToiletBlock toilet) {
            // A click away from the lever is left to normal block use.
            if (!toilet.onLever(state, pos, event.getHitVec())) return;
            // Cancelled on both sides, so the block's own use does not also run.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            FixtureBlockEntity fx = toilet.fixture(level, pos, state);
            // Only the server flushes.
            if (fx != null && level instanceof ServerLevel sl) toilet.flush(sl, pos, fx, player);
            return;
        }

        if (state.getBlock() instanceof FixtureBlock fixtureBlock) {
            double[] box = fixtureBlock.drainBox(state);
            // With no drain box, or a FILL that is absent or 0, the click goes to normal use, such
            // as the tap.
            if (box == null || !state.hasProperty(FurnitureProps.FILL)
                || state.getValue(FurnitureProps.FILL) == 0) return;

            // Hit test in model sixteenths against the drain box, padded per axis by MARGIN.
            Vec3 model = StorageBlock.toModel(state,
                    event.getHitVec().getLocation().subtract(pos.getX(), pos.getY(), pos.getZ())).scale(16);
            // The hit is made relative to the block, mapped by StorageBlock.toModel and scaled by
            // 16. A hit at 0.5 becomes 8. A box starting at 7 accepts hits from 6.75.
            if (model.x < box[0] - MARGIN || model.x > box[3] + MARGIN
                || model.y < box[1] - MARGIN || model.y > box[4] + MARGIN
                || model.z < box[2] - MARGIN || model.z > box[5] + MARGIN) return;

            // Cancelled on the client too, so it does not run its own use.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            // The server does the draining.
            if (level.isClientSide()) return;
            FixtureBlockEntity fixture = fixtureBlock.fixture(level, pos, state);
            if (fixture != null) FixtureBlock.drainAll(level, pos, fixture, player);
        }
    }
}
