/*
 * Handles right-clicks on a toilet fixture. A hit on the flush lever, or a sneaking click, flushes
 * the block entity's tank, and any other click seats the player through SeatEntity. onLever maps
 * the hit into the model's pixel frame to test the lever box. flush empties the tank and clears
 * its dirty flag, then refill tops it up from whatever WaterSupply reports at the position. Tank
 * changes run only on the server, while both sides report success for the click.
 */
package de.ixvenia.dtcfurniture.block;

import de.ixvenia.dtcfurniture.api.water.WaterSupply;
import de.ixvenia.dtcfurniture.blockentity.FixtureBlockEntity;
import de.ixvenia.dtcfurniture.compat.CitiesWater;
import de.ixvenia.dtcfurniture.entity.SeatEntity;
import de.ixvenia.dtcfurniture.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ToiletBlock extends FixtureBlock {

    /** Slack, in model pixels, around the `flush` lever box. */
    private static final double LEVER_MARGIN = 0.75;

    public ToiletBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The toilet has no drain box. */
    @Override
    public double[] drainBox(BlockState state) {
        return null;
    }

    /**
     * True when the hit landed on the flush lever.
     *
     * <p>The hit is moved into the model frame, in pixels, and tested against
     * the `flush` box with {@link #LEVER_MARGIN} of slack.</p>
     */
    boolean onLever(BlockState state, BlockPos pos, BlockHitResult hit) {
        double[] lever = spec.flush;
        if (lever == null) return false;
        // The hit is made relative to the block corner before toModel, so scaling by 16 turns
        // block units into pixels to match the lever box, whose indices 0 to 2 are compared as
        // lower and 3 to 5 as upper bounds. Example: a lever spanning x 6 to 10 still accepts a
        // hit at 5.5 px, since 5.5 ≥ 6 − 0.75.
        Vec3 local = StorageBlock.toModel(state, hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ()));
        Vec3 p = local.scale(16.0);
        return p.x >= lever[0] - LEVER_MARGIN && p.x <= lever[3] + LEVER_MARGIN
            && p.y >= lever[1] - LEVER_MARGIN && p.y <= lever[4] + LEVER_MARGIN
            && p.z >= lever[2] - LEVER_MARGIN && p.z <= lever[5] + LEVER_MARGIN;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        FixtureBlockEntity fixture = fixture(level, pos, state);
        // Without its block entity there is no tank to flush or seat to anchor, so the click falls
        // through.
        if (fixture == null) return InteractionResult.PASS;
        boolean sneaking = player.isSecondaryUseActive();
        // Sneaking is left to the survival water handling when it owns the water.
        if (sneaking && survivalOwnsWater()) return InteractionResult.PASS;
        // The lever, or a sneaking right-click anywhere, flushes; any other
        // right-click sits down.
        if (sneaking || onLever(state, pos, hit)) {
            if (level instanceof ServerLevel server) flush(server, pos, fixture, player);
            return InteractionResult.SUCCESS;
        }
        // The seat entity is spawned on the server only.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A zero-size box at x 8 and z seatZ goes through rotateBox with the block's turns, and
        // its first x and z are read back as the seat point. Dividing by 16 turns pixels into
        // block units, so x 8 lands at pos.x + 0.5.
        double[] pivot = FurnitureBlock.rotateBox(new double[]{8, 0, spec.seatZ, 8, 0, spec.seatZ}, turns(state));
        Vec3 seat = new Vec3(pos.getX() + pivot[0] / 16.0, pos.getY() + spec.seatY / 16.0, pos.getZ() + pivot[2] / 16.0);
        return SeatEntity.sit(level, pos, seat, player) ? InteractionResult.SUCCESS_SERVER : InteractionResult.PASS;
    }

    /**
     * Flush the tank away; the tank immediately tries to refill.
     */
    void flush(ServerLevel level, BlockPos pos, FixtureBlockEntity fixture, Player player) {
        if (fixture.amount() < 250) {
            // Not enough water to flush: a dry click, then try to refill.
            level.playSound(null, pos, ModSounds.SWITCH_CLICK.get(), SoundSource.BLOCKS, 0.6f, 0.7f);
            // refill may already have sent no_supply, in which case the player gets both messages
            // in turn.
            if (!refill(level, pos, fixture, player))
                player.sendOverlayMessage(Component.translatable("message.b7_furniture.toilet.empty_tank"));
            return;
        }
        // The tank is drained and marked clean before refilling, so fill has room. refill's result
        // is ignored here because the flush already happened.
        fixture.drain(fixture.capacity());
        fixture.setDirty(false);
        level.playSound(null, pos, ModSounds.TOILET_FLUSH.get(), SoundSource.BLOCKS, 0.9f, 1.0f);
        refill(level, pos, fixture, player);
    }

    /**
     * Refill the tank from the water supply at this position. Returns whether any
     * water came back, so a dry flush can say so.
     */
    private static boolean refill(ServerLevel level, BlockPos pos, FixtureBlockEntity fixture, Player player) {
        WaterSupply.Answer tap = WaterSupply.query(level, pos);
        if (!tap.flows()) {
            // Only a missing supply is reported; other kinds that do not flow fail silently.
            if (tap.kind() == WaterSupply.Kind.NONE)
                player.sendOverlayMessage(Component.translatable("message.b7_furniture.toilet.no_supply"));
            return false;
        }
        boolean dirty = tap.kind() == WaterSupply.Kind.DIRTY;
        // A fill of zero or less ends here before confirmUse, so use is confirmed only for water
        // the tank actually took.
        if (fixture.fill(fixture.capacity(), dirty) <= 0) return false;
        CitiesWater.confirmUse(level, tap.region());
        level.playSound(null, pos, SoundEvents.WATER_AMBIENT, SoundSource.BLOCKS, 0.4f, 1.4f);
        if (dirty) player.sendOverlayMessage(Component.translatable("message.b7_furniture.toilet.dirty"));
        return true;
    }
}
